/*
 * Flat row describing one step for the batch dependency graph: the step's id, superstep, name,
 * type, state, conditions and implementation, together with the id, name and group of the batch it
 * belongs to. Each field is a plain String that stays null until its setter runs.
 */
package com.almevel.admin.batchmanage.model;

/**
 * 批次步骤依赖关系图使用的步骤及批次信息
 */
public class SysBatchRelationModel {

	private String stepid;
	/**
	 * Holds the step this one is linked to in the graph, as returned by the query; no check is
	 * made that it exists.
	 */
	private String superstep;
	private String stepname;
	private String runtype;
	private String stepstate;
	private String conditions;
	private String methodimpls;
	private String batchid;
	private String batchname;
	private String batchgroupid;

	public String getStepid() {
		return stepid;
	}

	public void setStepid(String stepid) {
		this.stepid = stepid;
	}

	public String getSuperstep() {
		return superstep;
	}

	public void setSuperstep(String superstep) {
		this.superstep = superstep;
	}

	public String getStepname() {
		return stepname;
	}

	public void setStepname(String stepname) {
		this.stepname = stepname;
	}

	public String getRuntype() {
		return runtype;
	}

	public void setRuntype(String runtype) {
		this.runtype = runtype;
	}

	public String getStepstate() {
		return stepstate;
	}

	public void setStepstate(String stepstate) {
		this.stepstate = stepstate;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public String getMethodimpls() {
		return methodimpls;
	}

	public void setMethodimpls(String methodimpls) {
		this.methodimpls = methodimpls;
	}

	public String getBatchid() {
		return batchid;
	}

	public void setBatchid(String batchid) {
		this.batchid = batchid;
	}

	public String getBatchname() {
		return batchname;
	}

	public void setBatchname(String batchname) {
		this.batchname = batchname;
	}

	public String getBatchgroupid() {
		return batchgroupid;
	}

	public void setBatchgroupid(String batchgroupid) {
		this.batchgroupid = batchgroupid;
	}
}
