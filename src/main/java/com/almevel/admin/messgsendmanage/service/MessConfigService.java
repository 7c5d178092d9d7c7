/*
 * Supplies the message-config mapper to BaseService for its inherited operations and adds a
 * replace-style save.
 */
package com.almevel.admin.messgsendmanage.service;

import com.almevel.admin.messgsendmanage.mapper.SysMessConfigMapper;
import com.almevel.admin.messgsendmanage.model.SysMessConfigModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 消息配置
 */
@Service
public class MessConfigService extends BaseService<SysMessConfigModel> {

	@Autowired
	private SysMessConfigMapper<SysMessConfigModel> sysMessConfigMapper;

	@Override
	public BaseMapper<SysMessConfigModel> getMapper() {
		return sysMessConfigMapper;
	}

	/**
	 * Deleting by msgconfcode first makes save act as insert-or-replace; for a new code the delete
	 * removes nothing before the insert.
	 */
	public void save(SysMessConfigModel messconfig) {
		sysMessConfigMapper.delete(messconfig.getMsgconfcode());
		sysMessConfigMapper.insert(messconfig);
	}

}
