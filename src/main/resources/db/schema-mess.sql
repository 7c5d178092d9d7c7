-- Message configurations and the queue of delayed messages.
create table if not exists sys_mess_config (
  msgconfcode varchar(50) primary key, msgconfname varchar(200), msgsendtime varchar(50), msgsendtemplate varchar(50),
  msgsendcontent varchar(2000), msgsendway varchar(50), msgsendmaxtimes int, msgsendtimenounid varchar(50));
create table if not exists sys_mess_delay (
  id varchar(50) primary key, busid varchar(100), msgsendtime varchar(50), msgsendcontent varchar(2000),
  msgsendway varchar(20), persons varchar(1000), createtime varchar(19), status char(1), msgsendextratimes int);
-- Excel import templates: the type, its columns, its conversion statements, and the import records and errors
-- that hang on a type (deleted with it).
create table if not exists imp_mtype_config (
  mtype varchar(50) primary key, mtypename varchar(200), status varchar(20), orgcode varchar(2000),
  tmptable varchar(60), formaltable varchar(60), remark varchar(500), operate varchar(50), flowurl varchar(500),
  ischeckdata varchar(10));
create table if not exists imp_column_config (
  mtype varchar(50) not null, cellname varchar(20), fieldname varchar(60) not null, fieldcnname varchar(200),
  fieldtype varchar(30), bussipk varchar(10), fieldclass varchar(30), classcode varchar(50), checktype varchar(200),
  fieldlength int, fileddict varchar(50), primary key (mtype, fieldname));
create table if not exists imp_sql_config (
  mtype varchar(50) not null, id int not null, methodtype varchar(20), msql text, bname varchar(200),
  primary key (mtype, id));
create table if not exists imp_record (
  importseqnum varchar(50) primary key, mtype varchar(50), term varchar(20), businessinsid varchar(100),
  importperson varchar(50), importdate varchar(19), importorg varchar(32), importstatus varchar(10),
  remark varchar(500), key idx_imp_record_mtype (mtype));
create table if not exists imp_error_info (
  importseqnum varchar(50), errplaceline int, mtype varchar(50), term varchar(20), errreason varchar(1000),
  importperson varchar(50), importdate varchar(19), importorg varchar(32), key idx_imp_error_mtype (mtype));
-- Report templates (an Excel workbook with JXLS markup) and the reports generated from them.
create table if not exists rpt_define (
  rptcode varchar(50) primary key, rptname varchar(200), reportinfo longblob, rptdescription varchar(500),
  rptpublishtime varchar(19), usesql char(1), multiplesheet char(1), startsheetnum int, multiplebeanname varchar(100));
create table if not exists rpt_report_info (
  reportid varchar(50) primary key, reportinfo longblob, suffix varchar(10));
