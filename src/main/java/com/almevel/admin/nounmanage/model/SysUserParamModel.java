/*
 * Carries one user parameter, the value an account sets for a dictionary code, with paging fields
 * inherited from BasePageModel.
 */
package com.almevel.admin.nounmanage.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 用户参数model
 */
@Schema(title = "用户参数信息")
public class SysUserParamModel extends BasePageModel {

	/**
	 * Tells one user's value apart from another's for the same nounitem.
	 */
	@Schema(title = "用户编号")
	private String account;

	@Schema(title = "参数代码")
	private String nounitem;

	@Schema(title = "参数值")
	private String nounvalue;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNounitem() {
		return nounitem;
	}

	public void setNounitem(String nounitem) {
		this.nounitem = nounitem;
	}

	public String getNounvalue() {
		return nounvalue;
	}

	public void setNounvalue(String nounvalue) {
		this.nounvalue = nounvalue;
	}
}
