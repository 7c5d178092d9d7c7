package com.almevel.admin.excelmanage.model;

import com.almevel.common.base.BasePageModel;

/**
 * 导入操作按钮条件配置，ImpRecordMapper.queryDealCond 的查询条件与结果类型
 */
public class ImpButtonCondConfigModel extends BasePageModel {

}
