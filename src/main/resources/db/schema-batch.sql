-- Batch definitions (steps and their SQL, batches, task groups and their relations), run states and the batch log.
-- Dates are 'yyyy-MM-dd', times 'yyyy-MM-dd HH:mm:ss', durations milliseconds; the all-orgs run uses head org 'ALL'.
create table if not exists sys_batchcontrol (
  stepid varchar(32) primary key, stepname varchar(200), superstep varchar(32), runtype varchar(20),
  methodimpls varchar(500), conditions varchar(2000), conditionsshow varchar(2000), implcycle varchar(20),
  userformula varchar(1000), stepstate char(1) default '1', isautorun char(1) default '0',
  iskeystep char(1) default '0', priority int, iseasycond char(1), key idx_batchcontrol_super (superstep));
create table if not exists sys_batchrunsql (
  stepid varchar(32) not null, orderno int not null, sqltype varchar(20), runsql text, remark varchar(500),
  primary key (stepid, orderno));
create table if not exists sys_batchinfo (
  batchid varchar(32) primary key, batchname varchar(200), headorgcode varchar(32), autoinittm varchar(8),
  startdate varchar(10), enddate varchar(10), runtype varchar(20), batchdate varchar(10), serviceip varchar(50));
create table if not exists sys_batchgroupinfo (
  batchgroupid varchar(32) primary key, batchgroupname varchar(200), batchgroupdesc varchar(500));
create table if not exists sys_batchgrouprela (
  batchid varchar(32) not null, batchgroupid varchar(32) not null, primary key (batchid, batchgroupid),
  key idx_batchgrouprela_grp (batchgroupid));
create table if not exists sys_batchgrpsteprela (
  batchgroupid varchar(32) not null, stepid varchar(32) not null, primary key (batchgroupid, stepid),
  key idx_batchgrpsteprela_step (stepid));
create table if not exists sys_batchsteprela (
  batchid varchar(32) not null, stepid varchar(32) not null, primary key (batchid, stepid));
create table if not exists sys_batchsteprunstate (
  batchdate varchar(10) not null, batchid varchar(32) not null, headorgcode varchar(32) not null,
  stepid varchar(32) not null, stepstatus varchar(20), begintime varchar(19), endtime varchar(19), duration bigint,
  msg text, primary key (batchdate, batchid, headorgcode, stepid), key idx_batchsteprunstate_step (batchid, stepid));
create table if not exists sys_batchwholerunstate (
  batchdate varchar(10) not null, batchid varchar(32) not null, headorgcode varchar(32) not null,
  batchstatus varchar(20), begintime varchar(19), endtime varchar(19), runtype varchar(20),
  primary key (batchdate, batchid, headorgcode));
create table if not exists sys_batchlogs (
  logid bigint auto_increment primary key, batchdate varchar(10), batchid varchar(32), headorgcode varchar(32),
  stepid varchar(32), stepname varchar(200), begintime varchar(19), endtime varchar(19), duration bigint, msg text,
  key idx_batchlogs_date (batchdate, batchid));
