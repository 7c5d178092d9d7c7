/*
 * Holds one SQL execution log entry, filled by the service after a statement succeeds and read
 * back in paged queries.
 */
package com.almevel.admin.sqllogmanage.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title="SQL处理日志表")
public class SysSQLlogModel extends BasePageModel{
	
	@Schema(title="执行时间")
	private String exedate; //执行时间
	private String exeoper; //执行人
	@Schema(title="SQL类型")
	private String sqltype; //SQL类型
	@Schema(title="执行SQL")
	private String exesql; //执行SQL
	@Schema(title="结果条数")
	private Integer resultNum; //结果条数
	
	
	public String getExedate() {
		return exedate;
	}
	public void setExedate(String exedate) {
		this.exedate = exedate;
	}
	public String getExeoper() {
		return exeoper;
	}
	public void setExeoper(String exeoper) {
		this.exeoper = exeoper;
	}
	public String getSqltype() {
		return sqltype;
	}
	public void setSqltype(String sqltype) {
		this.sqltype = sqltype;
	}
	public String getExesql() {
		return exesql;
	}
	public void setExesql(String exesql) {
		this.exesql = exesql;
	}
	public Integer getResultNum() {
		return resultNum;
	}
	public void setResultNum(Integer resultNum) {
		this.resultNum = resultNum;
	}
	
}
