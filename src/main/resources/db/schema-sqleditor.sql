-- SQL editor: data classes (a table under an alias), their fields and relations, editors with their source classes
-- and target fields, the operations palette, the variables per editor type and the rules (config results).
create table if not exists sys_sqledit_def_dataclass (
  dataclasscode varchar(50) primary key, dataclassname varchar(200) not null, tabname varchar(128) not null,
  datascope varchar(2000), `comment` varchar(500));
create table if not exists sys_sqledit_def_dataclassfield (
  dataclasscode varchar(50) not null, fieldcode varchar(64) not null, fieldname varchar(200), wonuse char(1) default '1',
  wonpk char(1) default '0', datatype varchar(20), diccode varchar(64), seqnum int, fieldcomment varchar(500),
  primary key (dataclasscode, fieldcode));
create table if not exists sys_sqledit_def_dataclassrel (
  dataclasscode varchar(50) not null, reladataclasscode varchar(50) not null, relamode varchar(10),
  relacondition varchar(2000), mdldataclasscode varchar(50), unmdldataclasscode varchar(50),
  primary key (dataclasscode, reladataclasscode));
create table if not exists sys_sqledit_def_editor (
  editorcode varchar(50) primary key, editorname varchar(200), editortype varchar(50), wonmultibranch char(1) default '0',
  branchdic varchar(64), targetdataclasscode varchar(50), memo varchar(500));
create table if not exists sys_sqledit_def_source (
  editorcode varchar(50) not null, dataclasscode varchar(50) not null, seqnum int, primary key (editorcode, dataclasscode));
create table if not exists sys_sqledit_def_target (
  editorcode varchar(50) not null, fieldcode varchar(64) not null, fieldname varchar(200), isgroup char(1) default '0',
  configmode varchar(10), configcontent varchar(4000), primary key (editorcode, fieldcode));
create table if not exists sys_sqledit_def_operate (
  seqnum int primary key, opercode varchar(100) not null, opername varchar(100) not null, operusemode varchar(20),
  datatype varchar(20), operpara varchar(200), opercomment varchar(500));
create table if not exists sys_sqledit_def_variable (
  editortype varchar(50) not null, varcode varchar(64) not null, varname varchar(100) not null, datatype varchar(20),
  varcomment varchar(500), seqnum int, isview char(1) default '1', primary key (editortype, varcode));
create table if not exists sys_sqledit_ins_cfgresult (
  editorcode varchar(50) not null, configcode varchar(200) not null, configname varchar(200), showcontent longtext,
  analresult longtext, editmode varchar(20), sqltype varchar(20), module varchar(50), remark varchar(500),
  status char(1) default '1', primary key (editorcode, configcode));

-- Small business tables the editors can be tried on (customers and their accounts).
create table if not exists sqledit_demo_cust (custid varchar(20) primary key, custname varchar(100), custlevel varchar(10));
create table if not exists sqledit_demo_acct (
  acctid varchar(20) primary key, custid varchar(20), amount decimal(18,2), opendate varchar(10));
-- and a table the Insert, Delete and Update editors write into (a level or a total per customer)
create table if not exists sqledit_demo_result (custid varchar(20), custlevel varchar(10), total decimal(18,2));
