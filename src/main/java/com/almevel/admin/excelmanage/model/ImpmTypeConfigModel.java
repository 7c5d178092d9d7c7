/*
 * Describes one import type: its code and name, status, organisation scope as a single code and as
 * a list, the temporary and formal table names, a workflow address, a data-check flag, a remark,
 * an operation marker and display names for the check flag and status. Every field is a plain
 * property with an unchecked getter and setter, added to what BasePageModel supplies.
 */
package com.almevel.admin.excelmanage.model;

import com.almevel.common.base.BasePageModel;

import java.util.List;

public class ImpmTypeConfigModel extends BasePageModel {

	private String mtype;
	private String mtypename;
	private String status;
	/**
	 * Independent of orgcode, so setting one leaves the other as it was.
	 */
	private List<String> orgcodeList; // 单位范围
	private String orgcode;
	private String tmptable;
	private String formaltable;
	private String remark;
	private String operate;
	private String flowUrl;		//流程地址
	private String ischeckData;	//是否进行数据校验
	private String IscheckDataname;
	private String statusname;

	public String getFlowUrl() {
		return flowUrl;
	}

	public void setFlowUrl(String flowUrl) {
		this.flowUrl = flowUrl;
	}

	public String getTmptable() {
		return tmptable;
	}

	public void setTmptable(String tmptable) {
		this.tmptable = tmptable;
	}

	public String getFormaltable() {
		return formaltable;
	}

	public void setFormaltable(String formaltable) {
		this.formaltable = formaltable;
	}

	public String getIscheckData() {
		return ischeckData;
	}

	public void setIscheckData(String ischeckData) {
		this.ischeckData = ischeckData;
	}

	public String getIscheckDataname() {
		return IscheckDataname;
	}

	/**
	 * Writes the capital-I field IscheckDataname, yet bean introspection names the property
	 * ischeckDataname from these accessors.
	 */
	public void setIscheckDataname(String ischeckDataname) {
		IscheckDataname = ischeckDataname;
	}
	
	public String getStatusname() {
		return statusname;
	}

	public void setStatusname(String statusname) {
		this.statusname = statusname;
	}

	public List<String> getOrgcodeList() {
		return orgcodeList;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show through this object.
	 */
	public void setOrgcodeList(List<String> orgcodeList) {
		this.orgcodeList = orgcodeList;
	}

	public String getOrgcode() {
		return orgcode;
	}

	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}

	public String getOperate() {
		return operate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public String getMtype() {
		return mtype;
	}

	public void setMtype(String mtype) {
		this.mtype = mtype;
	}

	public String getMtypename() {
		return mtypename;
	}

	public void setMtypename(String mtypename) {
		this.mtypename = mtypename;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
