/*
 * Batch definition record on top of the run identity from BatchBaseRunInfo. It holds the batch
 * name, daily auto-start time, the previous start time kept to detect a changed schedule, group
 * membership, and a start and end date for consecutive runs.
 */
package com.almevel.admin.batchmanage.model;

/**
 * 批次信息
 */
public class SysBatchInfoModel extends BatchBaseRunInfo {

	private String batchname;
	/** 每日自动发起时间 HH:mm:ss，为空时不自动发起 */
	private String autoinittm;
	/** 修改前的自动发起时间，用于判断定时任务是否需要重新设置 */
	private String befautoinittm;
	/** 批次所属任务组，多个以逗号分隔 */
	private String batchGroupid;
	/** 连续批次开始日期 */
	private String startdate;
	/** 连续批次结束日期 */
	private String enddate;

	public String getBatchname() {
		return batchname;
	}

	public void setBatchname(String batchname) {
		this.batchname = batchname;
	}

	public String getAutoinittm() {
		return autoinittm;
	}

	public void setAutoinittm(String autoinittm) {
		this.autoinittm = autoinittm;
	}

	public String getBefautoinittm() {
		return befautoinittm;
	}

	/**
	 * Only stores the value; comparing it with autoinittm is up to the caller.
	 */
	public void setBefautoinittm(String befautoinittm) {
		this.befautoinittm = befautoinittm;
	}

	public String getBatchGroupid() {
		return batchGroupid;
	}

	public void setBatchGroupid(String batchGroupid) {
		this.batchGroupid = batchGroupid;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		// Stored as given; nothing here checks that startdate is not after enddate.
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
}
