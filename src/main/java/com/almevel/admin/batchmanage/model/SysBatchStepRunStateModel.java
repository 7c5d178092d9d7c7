/*
 * Run state of one batch step. It serves as a status record (status, times, duration, message) and
 * as a node of a step tree shown on a page, through children, key and state. condStatus lets an
 * update be limited to rows still in a given status, and str carries a ready-made list of step ids
 * for an in condition.
 */
package com.almevel.admin.batchmanage.model;

import java.util.List;

/**
 * 批次步骤运行状态，runType 为步骤的执行类型
 */
public class SysBatchStepRunStateModel extends BatchBaseRunInfo {

	private String stepId;
	private String stepName;
	/**
	 * Holds the id of another step; nothing here checks that it exists or that the chain has no
	 * cycles.
	 */
	private String superStep;
	/** 步骤状态：ready、running、success、error、retry、skip、terminate */
	private String stepStatus;
	/** 按状态更新时的原状态条件 */
	private String condStatus;
	/** 开始时间 yyyy-MM-dd HH:mm:ss */
	private String beginTime;
	/** 结束时间 yyyy-MM-dd HH:mm:ss */
	private String endTime;
	/** 耗时（毫秒） */
	private Long duration;
	private String msg;
	/** 查询方式：1 按查询顺序全部展示，其他按状态分组展示 */
	private String isState;
	/** 步骤名称路径 */
	private String stepUrl;
	/** 树节点展开状态 */
	private String state;
	/** 树节点序号 */
	private Integer key;
	/**
	 * Child nodes for the tree view; null until set, and the setter keeps the given list rather
	 * than a copy.
	 */
	private List<SysBatchStepRunStateModel> children;
	/** 步骤编号 in 条件串，形如 'a','b' */
	private String str;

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

	public String getSuperStep() {
		return superStep;
	}

	public void setSuperStep(String superStep) {
		this.superStep = superStep;
	}

	public String getStepStatus() {
		return stepStatus;
	}

	public void setStepStatus(String stepStatus) {
		this.stepStatus = stepStatus;
	}

	public String getCondStatus() {
		return condStatus;
	}

	public void setCondStatus(String condStatus) {
		this.condStatus = condStatus;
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
		// A boxed Long, so an unknown duration stays null instead of 0.
		this.duration = duration;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getIsState() {
		return isState;
	}

	public void setIsState(String isState) {
		this.isState = isState;
	}

	public String getStepUrl() {
		return stepUrl;
	}

	public void setStepUrl(String stepUrl) {
		this.stepUrl = stepUrl;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Integer getKey() {
		return key;
	}

	public void setKey(Integer key) {
		// A boxed Integer, so a node with no assigned number reads as null.
		this.key = key;
	}

	public List<SysBatchStepRunStateModel> getChildren() {
		return children;
	}

	public void setChildren(List<SysBatchStepRunStateModel> children) {
		this.children = children;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}
}
