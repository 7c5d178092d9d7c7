/*
 * Carries one work-note record, or the filter for a query, between WorkRecordService and the
 * mapper. Every field is a String, dates included, and each setter stores its argument as given,
 * so no parsing, trimming or format check happens here. Extending BasePageModel lets the same
 * object go to the inherited paged query.
 */
package com.almevel.admin.worknote.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "系统公共公共信息")
public class SysWorkNoteModel extends BasePageModel {
	
	@Schema(title = "笔记id")
	private String noteId;
	
	/**
	 * queryWorkNoteCount builds a fresh model with only userId and rgstOrg set, so for the count
	 * these two are the whole filter and every other field is null.
	 */
	@Schema(title = "用户id")
	private String userId;
	
	private String workType;
	
	@Schema(title = "登记机构")
	private String rgstOrg;
	
	/**
	 * SubStringQueryPage cuts this to its first 15 characters plus "..." on each page row, so a
	 * 20-character memo read from a page comes back as 18 characters, not the stored text.
	 */
	@Schema(title = "内容摘要")
	private String contentMemo;

	/**
	 * Dates are kept as text with no format enforced, so an empty or malformed value reaches the
	 * mapper unchanged.
	 */
	@Schema(title = "开始提示日期")
	private String startSugstDate;
	
	@Schema(title = "结束提示日期")
	private String endSugstDate;
	
	@Schema(title = "计划完成日期")
	private String planCmpltDate;
	
	@Schema(title = "实际完成日期")
	private String actlCmpltDate;

	@Schema(title = "计划工作内容")
	private String planWorkContent;
	
	@Schema(title = "实际执行情况")
	private String actlExecSitu;
	
	@Schema(title = "未完成理由")
	private String notCmpltReason;

	@Schema(title = "更新日期")
	private String updateDate;

	@Schema(title = "备注")
	private String memo;
	
	@Schema(title = "登记日期")
	private String rgstDate;

	private String orgName;
	
	private String roleStr;
	
	private String userName;
	
	private String workTypeName;

	/**
	 * Accessors below do plain field access with no validation or defaulting; a null set stays
	 * null.
	 */
	public String getRgstDate() {
		return rgstDate;
	}

	public void setRgstDate(String rgstDate) {
		this.rgstDate = rgstDate;
	}

	public String getWorkTypeName() {
		return workTypeName;
	}

	public void setWorkTypeName(String workTypeName) {
		this.workTypeName = workTypeName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getRoleStr() {
		return roleStr;
	}

	public void setRoleStr(String roleStr) {
		this.roleStr = roleStr;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getWorkType() {
		return workType;
	}

	public void setWorkType(String workType) {
		this.workType = workType;
	}

	public String getRgstOrg() {
		return rgstOrg;
	}

	public void setRgstOrg(String rgstOrg) {
		this.rgstOrg = rgstOrg;
	}

	public String getContentMemo() {
		return contentMemo;
	}

	public void setContentMemo(String contentMemo) {
		this.contentMemo = contentMemo;
	}

	public String getStartSugstDate() {
		return startSugstDate;
	}

	public void setStartSugstDate(String startSugstDate) {
		this.startSugstDate = startSugstDate;
	}

	public String getEndSugstDate() {
		return endSugstDate;
	}

	public void setEndSugstDate(String endSugstDate) {
		this.endSugstDate = endSugstDate;
	}

	public String getPlanCmpltDate() {
		return planCmpltDate;
	}

	public void setPlanCmpltDate(String planCmpltDate) {
		this.planCmpltDate = planCmpltDate;
	}

	public String getActlCmpltDate() {
		return actlCmpltDate;
	}

	public void setActlCmpltDate(String actlCmpltDate) {
		this.actlCmpltDate = actlCmpltDate;
	}

	public String getPlanWorkContent() {
		return planWorkContent;
	}

	public void setPlanWorkContent(String planWorkContent) {
		this.planWorkContent = planWorkContent;
	}

	public String getActlExecSitu() {
		return actlExecSitu;
	}

	public void setActlExecSitu(String actlExecSitu) {
		this.actlExecSitu = actlExecSitu;
	}

	public String getNotCmpltReason() {
		return notCmpltReason;
	}

	public void setNotCmpltReason(String notCmpltReason) {
		this.notCmpltReason = notCmpltReason;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

}
