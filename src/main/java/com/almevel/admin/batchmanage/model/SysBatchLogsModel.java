/*
 * Records one batch log entry for a batch step on top of the inherited batch date, batch id and
 * head-org code. The constructor fills the identifying fields and the start time. Other fields
 * such as end time, duration and status are set later through setters. getString joins the
 * identifying fields and the message into one readable line.
 */
package com.almevel.admin.batchmanage.model;

import com.almevel.common.util.StringUtil;

import java.util.Date;

public class SysBatchLogsModel extends BatchBaseRunInfo{
	
	private String stepId;

    private String stepName;
    
    /**
     * Text form of the start time; it is separate from beginTimeDate, which the constructor fills,
     * so the two are not kept in sync.
     */
    private String beginTime;
    
    private String endTime;
    
    private Long duration;
    
    private String msg;

    private String stepStatus;

	private String isNew;

	private String batchname;

	/**
	 * String flag kept apart from duration; neither setter touches the other.
	 */
	private String haveDuration;

	private Date beginTimeDate;

	private String headOrgName;

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public SysBatchLogsModel() {

	}
	/**
	 * Assigns the inherited batchDate, batchId and headOrgCode directly, stores stepCode in
	 * stepId, and puts the Date into beginTimeDate, not the String beginTime; endTime, duration,
	 * stepStatus and isNew stay null.
	 */
	public SysBatchLogsModel(String batchDate, String batchId, String headOrgCode, String stepCode, String stepName, String msg, Date beginTime) {
		this.batchDate=batchDate;
		this.batchId=batchId;
		this.headOrgCode=headOrgCode;
		this.stepId=stepCode;
		this.stepName=stepName;
		this.msg=msg;
		this.beginTimeDate=beginTime;
	}
	public String getStepStatus() {
		return stepStatus;
	}

	public void setStepStatus(String stepStatus) {
		this.stepStatus = stepStatus;
	}

	public String getBatchname() {
		return batchname;
	}

	public void setBatchname(String batchname) {
		this.batchname = batchname;
	}

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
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

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getHaveDuration() {
		return haveDuration;
	}

	public void setHaveDuration(String haveDuration) {
		this.haveDuration = haveDuration;
	}

	public Date getBeginTimeDate() {
		return beginTimeDate;
	}

	public void setBeginTimeDate(Date beginTimeDate) {
		this.beginTimeDate = beginTimeDate;
	}

	public String getHeadOrgName() {
		return headOrgName;
	}

	public void setHeadOrgName(String headOrgName) {
		this.headOrgName = headOrgName;
	}


	/**
	 * With batchDate "D", headOrgCode "H", batchId "B", stepId "S1", stepName "Load" and msg
	 * "done" it returns "D法人行H批次B步骤S1-Load:done". If StringUtil.isNotEmpty rejects stepId, the
	 * step part is left out, giving "D法人行H批次B:done". Null values come out as "null" through
	 * StringBuffer.append.
	 */
	public String getString(){
		StringBuffer sb=new StringBuffer();
		sb.append(this.getBatchDate()).append("法人行").append(this.getHeadOrgCode()).append("批次").append(this.getBatchId());
		if(StringUtil.isNotEmpty(this.getStepId())){
			sb.append("步骤").append(this.getStepId()).append("-").append(this.getStepName());
		}
		sb.append(":").append(this.getMsg());
		return sb.toString();
	}
}
