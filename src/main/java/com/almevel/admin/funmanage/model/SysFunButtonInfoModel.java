/*
 * Carries one button of a menu; FunInfoManageService receives these inside a menu's button list
 * and writes them through the button mapper.
 */
package com.almevel.admin.funmanage.model;

import com.almevel.common.base.BaseModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "菜单按钮信息")
public class SysFunButtonInfoModel extends BaseModel {

	@Schema(title = "菜单编码")
	private String funccode;

	@Schema(title = "按钮编号")
	private String buttonid;

	@Schema(title = "按钮名称")
	private String buttonname;

	@Schema(title = "按钮描述")
	private String buttondescr;

	@Schema(title = "按钮")
	private String buttonurl;

	public String getFunccode() {
		return funccode;
	}

	public void setFunccode(String funccode) {
		this.funccode = funccode;
	}

	public String getButtonid() {
		return buttonid;
	}

	public void setButtonid(String buttonid) {
		this.buttonid = buttonid;
	}

	public String getButtonname() {
		return buttonname;
	}

	public void setButtonname(String buttonname) {
		this.buttonname = buttonname;
	}

	public String getButtondescr() {
		return buttondescr;
	}

	public void setButtondescr(String buttondescr) {
		this.buttondescr = buttondescr;
	}

	public String getButtonurl() {
		return buttonurl;
	}

	public void setButtonurl(String buttonurl) {
		this.buttonurl = buttonurl;
	}
}
