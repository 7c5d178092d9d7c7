/*
 * MyBatis mapper for user-role bindings: inserts one binding, or clears every binding of a role.
 */
package com.almevel.admin.rolemanage.mapper;

import com.almevel.admin.rolemanage.model.SysUserRoleModel;
import com.almevel.common.base.BaseMapper;

public interface SysUserRoleMapper<T> extends BaseMapper<T> {

	/**
	 * 新增角色用户绑定关系
	 * @param userRole
	 */
	void insertUserRole(SysUserRoleModel userRole);

	/**
	 * 通过角色id删除角色和用户的关系
	 * @param roleid
	 */
	void clearRelUserByRole(String roleid);

}
