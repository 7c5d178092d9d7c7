package com.almevel.admin.rolemanage.mapper;

import com.almevel.admin.rolemanage.model.SysRoleButtonModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

/**
 * Button rights of roles. queryList and deleteFlag are keyed by roleid alone, deleteRoleBut by
 * funccode alone, while the other two take a full model.
 */
public interface SysRoleButtonMapper<T> extends BaseMapper<T> {

	/**
	 * 根据角色编码、功能编码、按钮编码查询权限
	 * @param roleButton
	 * @return
	 */
    List<SysRoleButtonModel> queryRigBut(SysRoleButtonModel roleButton);

	/**
	 * 通过角色id查询权限
	 * @param roleid
	 * @return
	 */
	List<SysRoleButtonModel> queryList(String roleid);

	/**
	 * 更新删除标识
	 * @param roleid
	 */
	void deleteFlag(String roleid);

    void insertFlag(SysRoleButtonModel roleButton);

	void deleteRoleBut(String funccode);


}
