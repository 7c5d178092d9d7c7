-- Organisations, dictionaries and user parameters.
create table if not exists sys_organization (
  orgcode varchar(32) primary key, orgname varchar(200), orgdesc varchar(500), superorgcode varchar(32),
  orgtype varchar(20), depttype varchar(20), levelcode int not null, orgshortname varchar(100),
  admin_region varchar(20));
create table if not exists sys_orgrelational (
  orgcode varchar(32), underorg varchar(32), underflag char(1), primary key (orgcode, underorg), key idx_underorg (underorg));
create table if not exists sys_noun (
  nounitem varchar(50) not null, nounvalue varchar(200) not null, nounsuper varchar(200) default '',
  nounname varchar(200), nounlevel int default 2, nounorder int default 0, nounvalidity char(1) default '1',
  nounremarks varchar(500), readonly char(1) default '0', nounprop varchar(1000), nounmodule varchar(50),
  nounrelation char(1) default '0', orgflag char(1) default '0', primary key (nounitem, nounvalue), key idx_nounsuper (nounsuper));
create table if not exists sys_nounorg (
  orgcode varchar(32), nounitem varchar(50), nounvalue varchar(200), nounname varchar(200),
  primary key (orgcode, nounitem, nounvalue));
create table if not exists sys_userparam (
  account varchar(50), nounitem varchar(50), nounvalue varchar(200), primary key (account, nounitem));
-- Inner codes (non-consecutive codes also get a sequence SYSINCODE_<code>_SEQ) and the calendar of workdays.
create table if not exists sys_innercode (
  sysincode varchar(50) primary key, sysinname varchar(100), syslength int not null, syscurcode bigint default 0,
  clearrule varchar(10), consecutive char(1) default '1', autorule varchar(30), fixedvalue varchar(30), madate varchar(10));
create table if not exists sys_holiday_info (
  ydate varchar(10) primary key, flag char(1) not null, operator varchar(50), exedate varchar(10));
-- Sequences of the seeded non-consecutive inner codes (name SYSINCODE_<code>_SEQ, see InnercodeManageService.getSeqName).
create sequence if not exists sysincode_printid_seq start with 1 minvalue 1 increment by 1 nocache;
create sequence if not exists sysincode_delayid_seq start with 1 minvalue 1 increment by 1 nocache;
