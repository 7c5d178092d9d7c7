package com.almevel.admin.messgsendmanage.mapper;

import com.almevel.admin.messgsendmanage.model.SysMessDelayModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

/**
 * 消息发送Mapper
 */
public interface SysMessDelayMapper<T> extends BaseMapper<T> {

	/**
	 * 查询延时消息发送类型
	 * 
	 * @return 发送定时列表
	 */
	public List<SysMessDelayModel> queryDelayType();

	/**
	 * 查询当前定时类型下的消息列表
	 * 
	 * @return 消息列表
	 */
	public List<SysMessDelayModel> queryList(SysMessDelayModel msModel);
}
