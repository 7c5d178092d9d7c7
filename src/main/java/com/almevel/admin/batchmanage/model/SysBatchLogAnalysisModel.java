/*
 * Result row of a step duration analysis: one step's duration on the current batch date next to
 * its average duration over comparison dates, plus their ratio.
 */
package com.almevel.admin.batchmanage.model;

/**
 * 批次步骤耗时分析：当前批次日期的步骤耗时与对比日期的平均耗时
 */
public class SysBatchLogAnalysisModel {

	private String batchid;
	private String stepid;
	private String stepname;
	/** 当前批次日期 */
	private String curdate;
	/** 当前批次日期的步骤耗时（毫秒） */
	private Long curtime;
	/** 对比日期的步骤平均耗时（毫秒） */
	private Double comtime;
	/** 当前耗时与对比耗时的比率 */
	private Double rate;

	public String getBatchid() {
		return batchid;
	}

	public void setBatchid(String batchid) {
		this.batchid = batchid;
	}

	public String getStepid() {
		return stepid;
	}

	public void setStepid(String stepid) {
		this.stepid = stepid;
	}

	public String getStepname() {
		return stepname;
	}

	public void setStepname(String stepname) {
		this.stepname = stepname;
	}

	public String getCurdate() {
		return curdate;
	}

	public void setCurdate(String curdate) {
		this.curdate = curdate;
	}

	public Long getCurtime() {
		return curtime;
	}

	public void setCurtime(Long curtime) {
		this.curtime = curtime;
	}

	public Double getComtime() {
		return comtime;
	}

	public void setComtime(Double comtime) {
		this.comtime = comtime;
	}

	public Double getRate() {
		return rate;
	}

	/**
	 * Stored as set; nothing here computes it from curtime and comtime.
	 */
	public void setRate(Double rate) {
		this.rate = rate;
	}
}
