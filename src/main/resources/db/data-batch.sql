-- Batch system parameters (one value each: added only when the item is missing, a changed value is kept), then the
-- dictionary of SQL statement types of a sql step.
insert into sys_noun (nounitem, nounvalue, nounsuper, nounname, nounlevel, nounorder, nounprop, nounrelation)
select p.nounitem, p.nounvalue, '', p.nounname, 2, 0, null, '0'
  from (select 'BATCHMAXTHREAD' nounitem, '4' nounvalue, '批次最大并发线程数' nounname
        union all select 'BATCHWAITSECONDS', '10', '批次等待秒数'
        union all select 'BATCHSTEPAUTORUN', '60', '出错自动重跑步骤间隔秒数'
        union all select 'BATCHLOGRETAIN', '30', '批次日志保留天数'
        union all select 'BATCHMODEL', 'normal', '批次模式（vacation：关键步骤成功即切日）'
        union all select 'BATCHSTARTMODE', 'db', '数据装载命令执行方式（db：本机执行）'
        union all select 'BATCHMSGPERSON', 'admin', '批次消息接收人员（账号，逗号分隔）') p
 where not exists (select 1 from sys_noun n where n.nounitem = p.nounitem);
insert ignore into sys_noun (nounitem, nounvalue, nounsuper, nounname, nounlevel, nounorder, nounprop, nounrelation) values
 ('BATCHSQLTYPE', 'BATCHSQLTYPE', '', 'sql步骤语句类型', 2, 0, null, '1'),
 ('BATCHSQLTYPE', 'query', 'BATCHSQLTYPE', '查询参数', 3, 1, null, '1'),
 ('BATCHSQLTYPE', 'update', 'BATCHSQLTYPE', '更新', 3, 2, null, '1'),
 ('BATCHSQLTYPE', 'clear', 'BATCHSQLTYPE', '清空表', 3, 3, null, '1'),
 ('BATCHSQLTYPE', 'runstats', 'BATCHSQLTYPE', '统计信息收集', 3, 4, null, '1'),
 ('BATCHSQLTYPE', 'callProc', 'BATCHSQLTYPE', '调用存储过程', 3, 5, null, '1');
-- Batch event messages (BatchMsgSendService): one message configuration per event, sent to the accounts in
-- BATCHMSGPERSON; a step error is sent at once, the start and the success of a batch are not sent until their send
-- time is changed.
insert ignore into sys_mess_config (msgconfcode, msgconfname, msgsendtime, msgsendtemplate, msgsendcontent, msgsendway,
                                    msgsendmaxtimes, msgsendtimenounid) values
 ('BATCH_ready', '批次开始', 'no', null, '批次[${batchId}]批次日期[${batchDate}]法人行[${headOrgCode}]${statusName}',
  'email', 3, 'MSGSENDTIME'),
 ('BATCH_success', '批次成功', 'no', null, '批次[${batchId}]批次日期[${batchDate}]法人行[${headOrgCode}]${statusName}',
  'email', 3, 'MSGSENDTIME'),
 ('BATCH_error', '批次出错', 'now', null,
  '批次[${batchId}]批次日期[${batchDate}]法人行[${headOrgCode}]步骤[${stepId}-${stepName}]${statusName}：${msg}',
  'email', 3, 'MSGSENDTIME');
