/*
 * Groups what a permission check needs for one user: the ActiveUser, the MenuItem list the user
 * may see, a map from a String key to a list of allowed operation strings, and a role type.
 */
package com.almevel.admin.usermanage.model;

import com.almevel.admin.funmanage.model.MenuItem;
import com.almevel.common.login.ActiveUser;

import java.util.List;
import java.util.Map;

/**
 * 判断用户操作权限相关的信息
 */
public class SysUserSessionModel {

	// 当前用户信息
	private ActiveUser currentUser;
	// 权限内的菜单
	private List<MenuItem> menus;
	// 操作权限map
	private Map<String, List<String>> operAccess;
	// 角色类型
	private String roleType;

	public ActiveUser getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(ActiveUser currentUser) {
		this.currentUser = currentUser;
	}

	public List<MenuItem> getMenus() {
		return menus;
	}

	public void setMenus(List<MenuItem> menus) {
		this.menus = menus;
	}

	/**
	 * Returns the stored map itself, so changes a caller makes are seen by every holder of this
	 * object.
	 */
	public Map<String, List<String>> getOperAccess() {
		return operAccess;
	}

	public void setOperAccess(Map<String, List<String>> operAccess) {
		this.operAccess = operAccess;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

}
