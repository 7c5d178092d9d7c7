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
