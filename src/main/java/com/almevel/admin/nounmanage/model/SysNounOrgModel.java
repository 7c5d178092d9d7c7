/*
 * Carries an organization-specific dictionary entry: for an orgcode and a nounitem, a value with
 * its display name. SysNounOrgMapper.queryOnlyOneNounOrg and queryAllNounOrg return this type.
 */
package com.almevel.admin.nounmanage.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * 机构字典信息
 */
@Schema(title = "机构字典信息")
public class SysNounOrgModel extends BasePageModel {

	@Schema(title = "总行编号")
	private String orgcode;

	@Schema(title = "字典项")
	private String nounitem;

	@Schema(title = "参数值")
	private String nounvalue;

	@Schema(title = "参数名称")
	private String nounname;

	/**
	 * A list kept beside the single nounvalue, so one object can carry many values of the same
	 * item and organization.
	 */
	@Schema(title = "参数值数组")
	private List<String> nounvalues;

	public String getOrgcode() {
		return orgcode;
	}

	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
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

	public String getNounname() {
		return nounname;
	}

	public void setNounname(String nounname) {
		this.nounname = nounname;
	}

	public List<String> getNounvalues() {
		return nounvalues;
	}

	public void setNounvalues(List<String> nounvalues) {
		this.nounvalues = nounvalues;
	}

}
