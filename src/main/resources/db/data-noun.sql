-- Dictionaries shown by name in the dictionary and inner-code lists, and the inner codes the code asks for
-- (AdminUtil.getNextId): MSGPUBID (notices), WORKNOTE (work notes), printId (PageOffice prints), DELAYID (delayed
-- messages), RPTREPORTID (generated reports). printId and DELAYID are non-consecutive: their sequences are in
-- schema-noun.sql.
insert ignore into sys_noun (nounitem, nounvalue, nounsuper, nounname, nounlevel, nounorder, nounprop, nounrelation) values
 ('NOUNMODULE', 'NOUNMODULE', '', '字典模块', 2, 0, null, '1'),
 ('NOUNMODULE', 'system', 'NOUNMODULE', '系统管理', 3, 1, null, '1'),
 ('NOUNMODULE', 'batch', 'NOUNMODULE', '批量管理', 3, 2, null, '1'),
 ('NOUNMODULE', 'message', 'NOUNMODULE', '消息管理', 3, 3, null, '1'),
 ('CLEARRULE', 'CLEARRULE', '', '清零周期', 2, 0, null, '1'),
 ('CLEARRULE', 'year', 'CLEARRULE', '按年', 3, 1, null, '1'),
 ('CLEARRULE', 'month', 'CLEARRULE', '按月', 3, 2, null, '1'),
 ('CLEARRULE', 'day', 'CLEARRULE', '按日', 3, 3, null, '1'),
 ('AUTORULE', 'AUTORULE', '', '自动前缀', 2, 0, null, '1'),
 ('AUTORULE', 'yyyyMMdd', 'AUTORULE', '工作日期(年月日)', 3, 1, null, '1'),
 ('AUTORULE', 'yyyyMM', 'AUTORULE', '工作日期(年月)', 3, 2, null, '1'),
 ('AUTORULE', 'yyyy', 'AUTORULE', '工作日期(年)', 3, 3, null, '1'),
 ('AUTORULE', 'sys_yyyyMMdd', 'AUTORULE', '系统日期(年月日)', 3, 4, null, '1'),
 ('YESORNO', 'YESORNO', '', '是否', 2, 0, null, '1'),
 ('YESORNO', '1', 'YESORNO', '是', 3, 1, null, '1'),
 ('YESORNO', '0', 'YESORNO', '否', 3, 2, null, '1');

insert ignore into sys_innercode (sysincode, sysinname, syslength, syscurcode, clearrule, consecutive, autorule, fixedvalue, madate) values
 ('MSGPUBID', '公告编号', 6, 0, 'day', '1', 'yyyyMMdd', 'MSG', '2025-01-02'),
 ('WORKNOTE', '工作记录编号', 10, 0, null, '1', null, 'WN', '2025-01-02'),
 ('printId', '打印编号', 10, 1, null, '0', null, 'P', '2025-01-02'),
 ('DELAYID', '延时消息编号', 10, 1, null, '0', 'sys_yyyyMMdd', 'D', '2025-01-02'),
 ('RPTREPORTID', '报表编号', 10, 0, null, '1', null, 'RPT', '2025-01-02');
