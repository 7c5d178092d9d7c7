-- System parameters read at start-up and by every request, the root organisation and a head office,
-- the administrator (password 123456) with role sysadmin, and one function per action class granted to it.
-- one-value parameters: added only while the item is missing, so a value changed later is kept
insert into sys_noun (nounitem, nounvalue, nounsuper, nounname, nounlevel, nounorder, nounprop, nounrelation)
select p.nounitem, p.nounvalue, '', p.nounname, 2, 0, p.nounprop, '0'
  from (select 'WORKDATE' nounitem, '2025-01-02' nounvalue, '工作日期' nounname, null nounprop
        union all select 'ORGSTATE', 'yes', '机构树展开', null
        union all select 'TOPORGTYPE', '1headoffice', '总部机构类型', null
        union all select 'USERLOGINFLAG', '0', '单点登录', null
        union all select 'LOGTWICE', 'no', '执行前记录日志', null
        union all select 'isBatchRun', '0', '日切中', null
        union all select 'isBatchRunRole', 'sysadmin', '日切时可登录角色', null
        union all select 'BATCHOFFSTEPID', 'BATCHOFFSTEPID', '日切拦截步骤', 'STEP_OFF'
        union all select 'INITPASSWORD', '123456', '初始密码', null
        union all select 'PWDRECORDFREQ', '3', '不得重复使用的最近密码数', null) p
 where not exists (select 1 from sys_noun n where n.nounitem = p.nounitem);
insert ignore into sys_noun (nounitem, nounvalue, nounsuper, nounname, nounlevel, nounorder, nounprop, nounrelation) values
 ('ORGTYPE', 'ORGTYPE', '', '机构类型', 2, 0, null, '1'),
 ('ORGTYPE', '0root', 'ORGTYPE', '根机构', 3, 1, null, '1'),
 ('ORGTYPE', '1headoffice', 'ORGTYPE', '总部', 3, 2, null, '1'),
 ('ORGTYPE', '2branch', 'ORGTYPE', '分行', 3, 3, null, '1'),
 ('DATASCOPE', 'DATASCOPE', '', '数据权限', 2, 0, null, '1'),
 ('DATASCOPE', 'all', 'DATASCOPE', '所有', 3, 1, null, '1'),
 ('DATASCOPE', 'headOffice', 'DATASCOPE', '总部', 3, 2, null, '1'),
 ('DATASCOPE', 'curSupSubOrg', 'DATASCOPE', '当前及上下级', 3, 3, null, '1'),
 ('DATASCOPE', 'curSubOrg', 'DATASCOPE', '当前及下级', 3, 4, null, '1'),
 ('DATASCOPE', 'curDeptOrg', 'DATASCOPE', '部门及本级', 3, 5, null, '1'),
 ('DATASCOPE', 'curOrg', 'DATASCOPE', '本级', 3, 6, null, '1'),
 ('DATASCOPE', 'curUser', 'DATASCOPE', '本人', 3, 7, null, '1');

insert ignore into sys_organization (orgcode, orgname, superorgcode, orgtype, levelcode) values
 ('000000', '根机构', null, '0root', 1),
 ('100000', '总部', '000000', '1headoffice', 2);
insert ignore into sys_orgrelational (orgcode, underorg, underflag) values
 ('000000', '000000', '0'), ('000000', '100000', '1'), ('100000', '100000', '1');

insert ignore into sys_user (account, loginname, cnname, psw, email, userstate, orgcode, logon, creattime, modifypwdate, pwderrorcnt) values
 ('admin', 'admin', '系统管理员', '0BEC2A3E392E2C353DF6C79860B17700DDDBB13051C0505FE17C0C27BD037983', 'admin@almevel.test', '1', '100000', '1',
  '2025-01-02', '2025-01-02', 0);
insert ignore into sys_role (roleid, rolename, creattime, orgcode, orgtype, loworgtype, highorgtype, showflag) values
 ('sysadmin', '系统管理员', '2025-01-02', '000000', '0root', '2branch', '0root', '1');
insert ignore into sys_userrole (account, roleid) values ('admin', 'sysadmin');

insert ignore into sys_funinfo (funccode, funcname, parentcode, orderno, leaf, url, levelcode) values
 ('system', '系统管理', null, 1, '0', null, 1),
 ('usermanage', '用户管理', 'system', 1, '1', 'admin/usermanage', 2),
 ('userselfmanage', '个人密码', 'system', 2, '1', 'admin/userselfmanage', 2),
 ('rolemanage', '角色管理', 'system', 3, '1', 'admin/rolemanage', 2),
 ('orgmanage', '机构管理', 'system', 4, '1', 'admin/orgmanage', 2),
 ('nounmanage', '数据字典', 'system', 5, '1', 'admin/nounmanage', 2),
 ('nounorg', '总部字典', 'system', 6, '1', 'admin/nounorg', 2),
 ('innercodemanage', '内部编码', 'system', 7, '1', 'admin/innercodemanage', 2),
 ('holidaymanage', '节假日', 'system', 8, '1', 'admin/holidaymanage', 2),
 ('commonmenu', '常用菜单', 'system', 9, '1', 'admin/commonmenu', 2),
 ('attachmanage', '附件管理', 'system', 10, '1', 'admin/attachmanage', 2),
 ('pageOffice', '在线文档', 'system', 11, '1', 'admin/pageOffice', 2),
 ('msgmanage', '公告管理', 'system', 12, '1', 'admin/msgmanage', 2),
 ('msgmanagelist', '公告查看', 'system', 13, '1', 'admin/msgmanagelist', 2),
 ('worknote', '工作记录', 'system', 14, '1', 'admin/worknote', 2),
 ('sqllogmanage', 'SQL控制台', 'system', 15, '1', 'admin/sqllogmanage', 2),
 ('messconfigmanage', '消息配置', 'system', 16, '1', 'admin/messconfigmanage', 2),
 ('impmtype', '导入模板', 'system', 17, '1', 'admin/excelmanage/impmtype', 2),
 ('batch', '批量管理', null, 2, '0', null, 1),
 ('batchmanage', '批量步骤', 'batch', 1, '1', 'admin/batchmanage', 2),
 ('batchstepRunState', '批量运行状态', 'batch', 2, '1', 'admin/batchstepRunState', 2),
 ('batchlogmanage', '批量日志', 'batch', 3, '1', 'admin/batchlogmanage', 2),
 ('batchRelation', '批量关系图', 'batch', 4, '1', 'admin/batchRelation', 2),
 ('batchTimeAnalysis', '批量耗时分析', 'batch', 5, '1', 'admin/batchTimeAnalysis', 2),
 ('sqleditor', 'SQL编辑器', null, 3, '0', null, 1),
 ('sqleditordataclass', '数据类', 'sqleditor', 1, '1', 'admin/sqleditor/dataclass', 2),
 ('sqleditorconfig', '编辑器定义', 'sqleditor', 2, '1', 'admin/sqleditor/config/define', 2),
 ('sqleditoroperate', '运算定义', 'sqleditor', 3, '1', 'admin/sqleditor/operate/define', 2),
 ('sqleditorvariable', '变量定义', 'sqleditor', 4, '1', 'admin/sqleditor/variable/define', 2),
 ('sqleditorbase', '可视化编辑', 'sqleditor', 5, '1', 'admin/sqleditor/show/baseEditor', 2),
 ('sqleditorcondition', '条件节点', 'sqleditor', 6, '1', 'admin/sqleditor/show/conditionNode', 2),
 ('sqleditorresult', '结果节点', 'sqleditor', 7, '1', 'admin/sqleditor/show/resultNode', 2),
 ('sqleditormulti', '多分支编辑', 'sqleditor', 8, '1', 'admin/sqleditor/show/ShowMultiBranchEditor', 2),
 ('sqleditordirect', 'SQL直接编辑', 'sqleditor', 9, '1', 'admin/sqleditor/show/ShowDirectSqlEditor', 2),
 ('sqleditorcfgresult', '规则列表', 'sqleditor', 10, '1', 'admin/sqleditor/show/cfgResulConfig', 2);
insert ignore into sys_roleright (roleid, funccode, datascope, bline)
 select 'sysadmin', funccode, 'all', '0' from sys_funinfo;
