/*
 * Holds one user ID paired with one menu code; insertCommonmenu in the common-menu mapper takes a
 * list of these to save entries.
 */
package com.almevel.admin.commonmenu.model;

public class CommonMenuModel {

	private String userid;      	//用户ID
	
	private String menucode;   		//功能目录ID

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMenucode() {
		return menucode;
	}

	public void setMenucode(String menucode) {
		this.menucode = menucode;
	}
	
	
	
}
