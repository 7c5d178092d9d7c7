-- SQL editor dictionaries. The prop of an editortype value is the statement kind the editor builds.
insert ignore into sys_noun (nounitem, nounvalue, nounsuper, nounname, nounlevel, nounorder, nounprop, nounrelation) values
 ('editortype', 'editortype', '', 'SQL编辑器类型', 2, 0, null, '1'),
 ('editortype', 'sel', 'editortype', '查询', 3, 1, 'Select', '1'),
 ('editortype', 'ins', 'editortype', '插入', 3, 2, 'Insert', '1'),
 ('editortype', 'del', 'editortype', '删除', 3, 3, 'Delete', '1'),
 ('editortype', 'upd', 'editortype', '更新', 3, 4, 'Update', '1'),
 ('editortype', 'sdel', 'editortype', '简单删除', 3, 5, 'SimpleDelete', '1'),
 ('editortype', 'supd', 'editortype', '简单更新', 3, 6, 'SimpleUpdate', '1'),
 ('SQLEDITDATATYPE', 'SQLEDITDATATYPE', '', 'SQL编辑器数据类型', 2, 0, null, '1'),
 ('SQLEDITDATATYPE', 'num', 'SQLEDITDATATYPE', '数值', 3, 1, null, '1'),
 ('SQLEDITDATATYPE', 'char', 'SQLEDITDATATYPE', '字符', 3, 2, null, '1'),
 ('SQLEDITDATATYPE', 'date', 'SQLEDITDATATYPE', '日期', 3, 3, null, '1'),
 ('SQLEDITCONFIGMODE', 'SQLEDITCONFIGMODE', '', 'SQL编辑器配置方式', 2, 0, null, '1'),
 ('SQLEDITCONFIGMODE', 'fixed', 'SQLEDITCONFIGMODE', '固定', 3, 1, null, '1'),
 ('SQLEDITCONFIGMODE', 'simple', 'SQLEDITCONFIGMODE', '简单', 3, 2, null, '1'),
 ('SQLEDITCONFIGMODE', 'complex', 'SQLEDITCONFIGMODE', '复杂', 3, 3, null, '1'),
 ('SQLEDITRELAMODE', 'SQLEDITRELAMODE', '', 'SQL编辑器关联方式', 2, 0, null, '1'),
 ('SQLEDITRELAMODE', 'inner', 'SQLEDITRELAMODE', '内连接', 3, 1, null, '1'),
 ('SQLEDITRELAMODE', 'left', 'SQLEDITRELAMODE', '左连接', 3, 2, null, '1'),
 ('SQLEDITRELAMODE', 'right', 'SQLEDITRELAMODE', '右连接', 3, 3, null, '1'),
 ('SQLEDITOPERUSEMODE', 'SQLEDITOPERUSEMODE', '', 'SQL编辑器操作用途', 2, 0, null, '1'),
 ('SQLEDITOPERUSEMODE', 'attribute', 'SQLEDITOPERUSEMODE', '属性运算', 3, 1, null, '1'),
 ('YESORNO', 'YESORNO', '', '是否', 2, 0, null, '1'),
 ('YESORNO', '1', 'YESORNO', '是', 3, 1, null, '1'),
 ('YESORNO', '0', 'YESORNO', '否', 3, 2, null, '1'),
 ('SQLEDITCUSTLEVEL', 'SQLEDITCUSTLEVEL', '', '客户等级', 2, 0, null, '1'),
 ('SQLEDITCUSTLEVEL', 'A', 'SQLEDITCUSTLEVEL', '大客户', 3, 1, null, '1'),
 ('SQLEDITCUSTLEVEL', 'B', 'SQLEDITCUSTLEVEL', '小客户', 3, 2, null, '1');

-- Variables of every editor type: the name is what the user types, ${varcode} what the stored SQL holds.
insert ignore into sys_sqledit_def_variable (editortype, varcode, varname, datatype, varcomment, seqnum, isview)
 select nounvalue, 'workdate', '[工作日期]', 'date', '当前工作日期', 1, '1' from sys_noun
  where nounitem = 'editortype' and nounvalue <> 'editortype';
insert ignore into sys_sqledit_def_variable (editortype, varcode, varname, datatype, varcomment, seqnum, isview)
 select nounvalue, 'orgcode', '[机构号]', 'char', '执行机构号', 2, '1' from sys_noun
  where nounitem = 'editortype' and nounvalue <> 'editortype';

-- The operations palette: opername is the word the user writes between spaces, opercode the SQL it becomes.
insert ignore into sys_sqledit_def_operate (seqnum, opercode, opername, operusemode, datatype, operpara, opercomment) values
 (1, '>', '大于', 'attribute', 'num', null, '左边大于右边'),
 (2, '<', '小于', 'attribute', 'num', null, '左边小于右边'),
 (3, '=', '等于', 'attribute', 'num', null, '两边相等'),
 (4, '<>', '不等于', 'attribute', 'num', null, '两边不相等'),
 (5, '>=', '大于等于', 'attribute', 'num', null, '左边不小于右边'),
 (6, '<=', '小于等于', 'attribute', 'num', null, '左边不大于右边'),
 (7, '+', '加', 'attribute', 'num', null, '相加'),
 (8, '-', '减', 'attribute', 'num', null, '相减'),
 (9, '*', '乘', 'attribute', 'num', null, '相乘'),
 (10, '/', '除', 'attribute', 'num', null, '相除'),
 (11, 'sum', '求和', 'attribute', 'num', '(字段)', '合计'),
 (12, 'count', '计数', 'attribute', 'num', '(字段)', '记录数'),
 (13, 'max', '最大值', 'attribute', 'num', '(字段)', '最大值'),
 (14, 'min', '最小值', 'attribute', 'num', '(字段)', '最小值'),
 (15, 'and', '并且', 'attribute', 'num', null, '两个条件同时成立'),
 (16, 'or', '或者', 'attribute', 'num', null, '任一条件成立'),
 (17, '=', '等于', 'attribute', 'char', null, '两边相等'),
 (18, '<>', '不等于', 'attribute', 'char', null, '两边不相等'),
 (19, 'like', '包含', 'attribute', 'char', '''%文字%''', '模糊匹配'),
 (20, 'and', '并且', 'attribute', 'char', null, '两个条件同时成立'),
 (21, 'or', '或者', 'attribute', 'char', null, '任一条件成立'),
 (22, '>', '大于', 'attribute', 'date', null, '晚于'),
 (23, '<', '小于', 'attribute', 'date', null, '早于'),
 (24, '=', '等于', 'attribute', 'date', null, '同一天'),
 (25, '>=', '大于等于', 'attribute', 'date', null, '不早于'),
 (26, '<=', '小于等于', 'attribute', 'date', null, '不晚于'),
 (27, 'and', '并且', 'attribute', 'date', null, '两个条件同时成立'),
 (28, 'or', '或者', 'attribute', 'date', null, '任一条件成立');

-- Rows of the two demo business tables.
insert ignore into sqledit_demo_cust (custid, custname, custlevel) values ('C1', 'Ann', 'A'), ('C2', 'Bob', 'B');
insert ignore into sqledit_demo_acct (acctid, custid, amount, opendate) values
 ('A1', 'C1', 50, '2025-01-01'), ('A2', 'C1', 70, '2025-01-02'), ('A3', 'C2', -5, '2025-01-02');
