/*
 * Pairs one step id with a list of SysBatchRunSqlModel entries; the list is stored and returned by
 * reference and stays null until set.
 */
package com.almevel.admin.batchmanage.model;

import java.util.List;

public class SysSqlSaveModel {
	private String stepId;
	private List<SysBatchRunSqlModel> runsqls;
	
	
	public String getStepId() {
		return stepId;
	}
	public void setStepId(String stepId) {
		this.stepId = stepId;
	}
	public List<SysBatchRunSqlModel> getRunsqls() {
		return runsqls;
	}
	public void setRunsqls(List<SysBatchRunSqlModel> runsqls) {
		this.runsqls = runsqls;
	}
	
	
	
}
