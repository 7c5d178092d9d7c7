package com.almevel.admin.usermanage.service;

import com.almevel.common.util.DBExecutor;

import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 密码错误次数，新的事务机制
 *
 */
@Service
@Transactional(propagation = Propagation.REQUIRES_NEW)
public class UserManageNewTransService {

	/**
	 * 改变错误次数
	 * 
	 * @param account
	 * @param num
	 */
	public void changePwdNum(String account, int num) {
		// 绑定参数，防止SQL注入
		DBExecutor.doModify("com.almevel.admin.usermanage.mapper.SysUserMapper.changePwdNum", Map.of("account", account, "num", num));
	}
}
