-- Attachment parameters: the file types upload accepts (lower case, no spaces), the base folder of attachments kept
-- as files, and per function type whether its attachments are kept as files ('no': not in the database) or in the
-- database (any other prop, or a type not listed).
-- (one-value parameters are added only while the item is missing, so a value changed later is kept)
insert into sys_noun (nounitem, nounvalue, nounsuper, nounname, nounlevel, nounorder, nounprop, nounrelation)
select p.nounitem, p.nounvalue, '', p.nounname, 2, 0, null, '0'
  from (select 'fileType' nounitem, 'txt,doc,docx,xls,xlsx,ppt,pptx,wps,et,dps,pdf,jpg,jpeg,png,gif,bmp,zip,rar' nounvalue,
               '允许上传的文件类型' nounname
        union all select 'ATTACHPATH', '/tmp/almevel/attach', '附件存放目录') p
 where not exists (select 1 from sys_noun n where n.nounitem = p.nounitem);
insert ignore into sys_noun (nounitem, nounvalue, nounsuper, nounname, nounlevel, nounorder, nounprop, nounrelation) values
 ('ATTACHFUNCTYPE', 'ATTACHFUNCTYPE', '', '附件存放方式', 2, 0, null, '1'),
 ('ATTACHFUNCTYPE', 'messagemanage', 'ATTACHFUNCTYPE', '公告附件', 3, 1, 'no', '1'),
 ('ATTACHFUNCTYPE', 'userheadpic', 'ATTACHFUNCTYPE', '用户头像', 3, 2, 'yes', '1'),
-- Names shown for the notice types and work types.
 ('PUBLISHTYPE', 'PUBLISHTYPE', '', '发布类别', 2, 0, null, '1'),
 ('PUBLISHTYPE', '1', 'PUBLISHTYPE', '通知', 3, 1, null, '1'),
 ('PUBLISHTYPE', '2', 'PUBLISHTYPE', '公告', 3, 2, null, '1'),
 ('WORKTYPE', 'WORKTYPE', '', '工作类型', 2, 0, null, '1'),
 ('WORKTYPE', '1', 'WORKTYPE', '日常工作', 3, 1, null, '1'),
 ('WORKTYPE', '2', 'WORKTYPE', '临时任务', 3, 2, null, '1');
