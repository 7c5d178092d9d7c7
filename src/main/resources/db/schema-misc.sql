-- Attachments (database mode), print records, notices, work notes and the SQL console log.
-- An attachment without a sub-type is stored with busitype ''.
create table if not exists sys_attachment (
  functype varchar(50) not null, busiid varchar(100) not null, busitype varchar(50) not null default '',
  attachtype varchar(20), attachname varchar(255) not null, attachsize bigint, lastmodifytime varchar(19),
  uploadtime varchar(19), uploadoper varchar(50), filecontent longblob,
  primary key (functype, busiid, busitype, attachname));
create table if not exists sys_file_printinfo (
  printid varchar(50) primary key, functype varchar(50), busiid varchar(100), busitype varchar(50),
  attachname varchar(255), printperson varchar(50), printtm varchar(19), printdept varchar(32));
create table if not exists sys_msg_publish (
  seqno varchar(50) primary key, showno int, msgtitle varchar(200), adddate varchar(10), publishtype varchar(20),
  begindate varchar(10), enddate varchar(10), isshow char(1), orgcode varchar(32), operator varchar(50),
  content longtext, releasescope varchar(2000), releaseobject varchar(2000));
create table if not exists sys_work_note (
  noteid varchar(50) primary key, userid varchar(50), worktype varchar(20), rgstorg varchar(32),
  contentmemo varchar(1000), startsugstdate varchar(10), endsugstdate varchar(10), plancmpltdate varchar(10),
  actlcmpltdate varchar(10), planworkcontent text, actlexecsitu text, notcmpltreason varchar(1000),
  updatedate varchar(19), memo varchar(1000), rgstdate varchar(10), key idx_worknote_user (userid, rgstorg));
create table if not exists sys_sql_log (
  id bigint auto_increment primary key, exedate varchar(19), exeoper varchar(50), sqltype varchar(30),
  exesql text, resultnum int);
