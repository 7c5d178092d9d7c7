/*
 * Holds one batch step's definition and its latest run state as plain mutable fields with getters
 * and setters, on top of the run fields inherited from BatchBaseRunInfo. Definition fields (name,
 * parent step, run type, method implementations, conditions and their display text, cycle,
 * formula, key-step and auto-run flags) sit beside runtime fields (state, status, begin and end
 * times, message). No method derives one field from another. Callers must fill each field they
 * need, including both the Date and the String form of a time.
 */
package com.almevel.admin.batchmanage.model;

import java.util.Date;

/**
 * 批次步骤
 */
public class SysBatchControlModel extends BatchBaseRunInfo{

	
    private String stepId;
	private String stepname;
	private String superstep;
	private String runtype;
	private String methodimpls;
	private String conditions;
	/**
	 * Display text kept apart from conditions; setConditions does not update it, so the two can
	 * disagree unless both are set.
	 */
	private String conditionsshow;
	private String implcycle;
	/**
	 * Starts as an empty string while every other field here starts as null, so getUserformula on
	 * a new instance returns "" until setUserformula replaces it, possibly with null.
	 */
	private String userformula="";
	/**
	 * Independent of stepStatus below; the two names differ only in case, and no method copies one
	 * into the other.
	 */
	private String stepstate;
	private String isautorun;
	private String stepStatus;

	/**
	 * beginTime and endTime are Date values with separate String twins (beginTimeString,
	 * endTimeString); setting either form leaves the other unchanged.
	 */
	private Date beginTime;
	private Date endTime;
	private String endTimeString;
	/**
	 * Boxed Integer, null until set; unboxing it into an int before it is set throws
	 * NullPointerException.
	 */
	private Integer priority;
	private String beginTimeString;
	private String iskeystep;
	private String msg;

	private String isEasyCond;


	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getEndTimeString() {
		return endTimeString;
	}

	public void setEndTimeString(String endTimeString) {
		this.endTimeString = endTimeString;
	}

	public String getIskeystep() {
		return iskeystep;
	}
	
	public void setIskeystep(String iskeystep) {
		this.iskeystep = iskeystep;
	}
	
	public String getBeginTimeString() {
		return beginTimeString;
	}
	
	public void setBeginTimeString(String beginTimeString) {
		this.beginTimeString = beginTimeString;
	}

	public String getIsEasyCond() {
		return isEasyCond;
	}

	public void setIsEasyCond(String isEasyCond) {
		this.isEasyCond = isEasyCond;
	}


	public String getIsautorun() {
		return isautorun;
	}
	

	public void setIsautorun(String isautorun) {
		this.isautorun = isautorun;
	}

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	public String getStepname() {
		return stepname;
	}

	public void setStepname(String stepname) {
		this.stepname = stepname;
	}

	public String getSuperstep() {
		return superstep;
	}

	public void setSuperstep(String superstep) {
		this.superstep = superstep;
	}


	public String getMethodimpls() {
		return methodimpls;
	}

	public void setMethodimpls(String methodimpls) {
		this.methodimpls = methodimpls;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public String getConditionsshow() {
		return conditionsshow;
	}

	public void setConditionsshow(String conditionsshow) {
		this.conditionsshow = conditionsshow;
	}

	public String getImplcycle() {
		return implcycle;
	}

	public void setImplcycle(String implcycle) {
		this.implcycle = implcycle;
	}

	public String getStepstate() {
		return stepstate;
	}

	public void setStepstate(String stepstate) {
		this.stepstate = stepstate;
	}

	public String getUserformula() {
		return userformula;
	}

	public void setUserformula(String userformula) {
		this.userformula = userformula;
	}

	public String getRuntype() {
		return runtype;
	}

	public void setRuntype(String runtype) {
		this.runtype = runtype;
	}

	public String getStepStatus() {
		return stepStatus;
	}

	public void setStepStatus(String stepStatus) {
		this.stepStatus = stepStatus;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}
}
