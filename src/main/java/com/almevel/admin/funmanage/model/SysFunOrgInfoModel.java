/*
 * Holds one link between a menu code and an organisation code; both services build one per
 * organisation and pass it to the link mapper's insert.
 */
package com.almevel.admin.funmanage.model;

import com.almevel.common.base.BaseModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "机构菜单信息")
public class SysFunOrgInfoModel extends BaseModel {

	@Schema(title = "菜单编码")
	private String funccode;

	@Schema(title = "机构编号")
	private String orgcode;

	public String getFunccode() {
		return funccode;
	}

	public void setFunccode(String funccode) {
		this.funccode = funccode;
	}

	public String getOrgcode() {
		return orgcode;
	}

	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}
}
