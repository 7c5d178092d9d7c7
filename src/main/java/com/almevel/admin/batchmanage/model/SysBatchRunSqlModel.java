/*
 * Describes one SQL statement of a batch step: its order number, SQL type and type name, the SQL
 * text and a remark. It extends BasePageModel. Jackson never binds or writes stepId, so JSON sets
 * only the other fields.
 */
package com.almevel.admin.batchmanage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.almevel.common.base.BasePageModel;

/**
 * Jackson skips stepId on both read and write. JSON input cannot set it, output never shows it,
 * and it can be set only through setStepId; SysSqlSaveModel carries a stepId beside a list of
 * these models.
 */
@JsonIgnoreProperties({"stepId"})
public class SysBatchRunSqlModel extends BasePageModel {

	private String stepId;
	// Boxed Integer, null until set; sorting or comparing these rows must allow for a null.
	private Integer orderno;
	private String sqltype;
	private String runsql;
	private String sqltypename;
	private String remark;


	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	public Integer getOrderno() {
		return orderno;
	}

	public void setOrderno(Integer orderno) {
		this.orderno = orderno;
	}

	public String getRunsql() {
		return runsql;
	}

	public void setRunsql(String runsql) {
		this.runsql = runsql;
	}

	public String getSqltype() {
		return sqltype;
	}

	public void setSqltype(String sqltype) {
		this.sqltype = sqltype;
	}

	public String getSqltypename() {
		return sqltypename;
	}

	public void setSqltypename(String sqltypename) {
		this.sqltypename = sqltypename;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public String toString() {
		// Prints stepId, orderno, runsql, sqltype and remark; sqltypename is not included.
		return "BatchRunSqlModel [stepId=" + stepId + ", orderno=" + orderno + ", runsql=" + runsql + ", sqltype="
				+ sqltype + ", remark=" + remark + "]";
	}

	
}
