-- Batch system parameters and the dictionary of SQL statement types of a sql step.
insert ignore into sys_noun (nounitem, nounvalue, nounsuper, nounname, nounlevel, nounorder, nounprop, nounrelation) values
 ('BATCHMAXTHREAD', '4', '', '批次最大并发线程数', 2, 0, null, '0'),
 ('BATCHWAITSECONDS', '10', '', '批次等待秒数', 2, 0, null, '0'),
 ('BATCHSTEPAUTORUN', '60', '', '出错自动重跑步骤间隔秒数', 2, 0, null, '0'),
 ('BATCHLOGRETAIN', '30', '', '批次日志保留天数', 2, 0, null, '0'),
 ('BATCHMODEL', 'normal', '', '批次模式（vacation：关键步骤成功即切日）', 2, 0, null, '0'),
 ('BATCHSTARTMODE', 'db', '', '数据装载命令执行方式（db：本机执行）', 2, 0, null, '0'),
 ('BATCHSQLTYPE', 'BATCHSQLTYPE', '', 'sql步骤语句类型', 2, 0, null, '1'),
 ('BATCHSQLTYPE', 'query', 'BATCHSQLTYPE', '查询参数', 3, 1, null, '1'),
 ('BATCHSQLTYPE', 'update', 'BATCHSQLTYPE', '更新', 3, 2, null, '1'),
 ('BATCHSQLTYPE', 'clear', 'BATCHSQLTYPE', '清空表', 3, 3, null, '1'),
 ('BATCHSQLTYPE', 'runstats', 'BATCHSQLTYPE', '统计信息收集', 3, 4, null, '1'),
 ('BATCHSQLTYPE', 'callProc', 'BATCHSQLTYPE', '调用存储过程', 3, 5, null, '1');
