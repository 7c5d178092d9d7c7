/*
 * Overall run state of one batch: status, begin and end times, batch name, and an optional server
 * IP that limits where the batch may be started.
 */
package com.almevel.admin.batchmanage.model;

/**
 * 批次整体运行状态
 */
public class SysBatchWholeRunStateModel extends BatchBaseRunInfo {

	/** 批次状态：ready、normalRunning、errorRunning、running、success、terminate */
	private String batchStatus;
	/** 开始时间 yyyy-MM-dd HH:mm:ss */
	private String beginTime;
	/** 结束时间 yyyy-MM-dd HH:mm:ss */
	private String endTime;
	private String batchname;
	/** 批次指定的执行服务器IP，为空时不限定 */
	private String serviceIp;

	public String getBatchStatus() {
		return batchStatus;
	}

	public void setBatchStatus(String batchStatus) {
		this.batchStatus = batchStatus;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getBatchname() {
		return batchname;
	}

	public void setBatchname(String batchname) {
		this.batchname = batchname;
	}

	public String getServiceIp() {
		return serviceIp;
	}

	/**
	 * BatchTools.checkServiceIp compares this value with the host's addresses; null or empty
	 * disables that check.
	 */
	public void setServiceIp(String serviceIp) {
		this.serviceIp = serviceIp;
	}
}
