/*
 * Common base for batch run records. It identifies a run by batch code, batch date and
 * legal-entity org, plus the way it was started. Subclasses add step or batch state and inherit
 * paging fields from BasePageModel.
 */
package com.almevel.admin.batchmanage.model;

import com.almevel.common.base.BasePageModel;

/**
 * 批次运行基本信息：批次日期、批次代码、法人行、发起方式
 */
public class BatchBaseRunInfo extends BasePageModel {

	/** 批次日期 yyyy-MM-dd */
	protected String batchDate;
	/** 批次代码 */
	protected String batchId;
	/** 法人行机构代码 */
	protected String headOrgCode;
	/** 发起方式：appAuto、appHand、appSerial、nonappAuto、nonappHand */
	private String runType;

	public BatchBaseRunInfo() {

	}

	/**
	 * The argument order (org, date, batch, run type) differs from the field order, and since all
	 * four are Strings a swapped argument still compiles.
	 */
	public BatchBaseRunInfo(String headOrgCode, String batchDate, String batchId, String runType) {
		this.headOrgCode = headOrgCode;
		this.batchDate = batchDate;
		this.batchId = batchId;
		this.runType = runType;
	}

	public String getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(String batchDate) {
		this.batchDate = batchDate;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getHeadOrgCode() {
		return headOrgCode;
	}

	public void setHeadOrgCode(String headOrgCode) {
		this.headOrgCode = headOrgCode;
	}

	public String getRunType() {
		return runType;
	}

	public void setRunType(String runType) {
		this.runType = runType;
	}
}
