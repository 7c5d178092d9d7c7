-- Users, roles, rights, menus, organisations, dictionaries and the system log.
create table if not exists sys_user (
  account varchar(50) primary key, loginname varchar(50) not null, cnname varchar(100), psw varchar(200),
  email varchar(100), mobile varchar(30), tel varchar(30), userstate varchar(10), orgcode varchar(32),
  logon varchar(2), creattime varchar(20), modifypwdate varchar(20), pwderrorcnt int default 0,
  certtype varchar(10), certno varchar(50), tellerid varchar(50), admpost varchar(50), partypost varchar(50),
  busipost varchar(50), admorg varchar(32), key idx_user_login (loginname));
create table if not exists sys_pwdrecord (
  loginname varchar(50), psw varchar(200), updatetime varchar(23), key idx_pwdrecord (loginname));
create table if not exists sys_role (
  roleid varchar(32) primary key, rolename varchar(100), remark varchar(500), creattime varchar(10),
  orgcode varchar(32), orgtype varchar(20), loworgtype varchar(20), highorgtype varchar(20), showflag char(1),
  roletype varchar(20));
create table if not exists sys_userrole (account varchar(50), roleid varchar(32), primary key (account, roleid));
create table if not exists sys_roleright (
  roleid varchar(32), funccode varchar(50), datascope varchar(20), bline char(1) default '0',
  primary key (roleid, funccode));
create table if not exists sys_rolebutton (
  roleid varchar(32), funccode varchar(50), buttonid varchar(50), authflag char(1) default '0',
  primary key (roleid, funccode, buttonid));
create table if not exists sys_funinfo (
  funccode varchar(50) primary key, funcname varchar(100), parentcode varchar(50), orderno int, leaf varchar(2),
  url varchar(500), remark varchar(500), levelcode int, orgtype varchar(20));
create table if not exists sys_funbuttoninfo (
  funccode varchar(50), buttonid varchar(50), buttonname varchar(100), buttondescr varchar(200),
  buttonurl varchar(500), primary key (funccode, buttonid));
create table if not exists sys_funorginfo (funccode varchar(50), orgcode varchar(32), primary key (funccode, orgcode));
create table if not exists sys_commonmenu (userid varchar(50), menucode varchar(50), primary key (userid, menucode));
create table if not exists sys_logs (
  logid bigint auto_increment primary key, funcname varchar(200), logmsg varchar(2000), errmsg text,
  account varchar(50), ip varchar(64), url varchar(500), logtime varchar(23));
