/*
 * Conversion-method configuration for an import template, kept per template code and sequence
 * number. lbody holds the page text, and methodtype decides whether it belongs in msql or bname.
 */
package com.almevel.admin.excelmanage.model;

import com.almevel.common.base.BasePageModel;

/**
 * 模板转换配置（自定义语句方法），按模板代码 mtype 与序号 id 存放
 */
public class ImpSqlConfigModel extends BasePageModel {
	private String mtype;		//模板代码
	/**
	 * A primitive int, so an entry that has not been numbered reads as 0.
	 */
	private int id;				//序号，保存时按顺序从1编号
	private String methodtype;	//方法类型：SQL为语句，其他为对象名称
	private String msql;		//SQL语句
	private String bname;		//对象名称
	private String lbody;		//页面上的方法内容，保存时按方法类型放入msql或bname
	public String getMtype() {
		return mtype;
	}
	public void setMtype(String mtype) {
		this.mtype = mtype;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMethodtype() {
		return methodtype;
	}
	public void setMethodtype(String methodtype) {
		this.methodtype = methodtype;
	}
	public String getMsql() {
		return msql;
	}
	public void setMsql(String msql) {
		this.msql = msql;
	}
	public String getBname() {
		return bname;
	}
	public void setBname(String bname) {
		this.bname = bname;
	}
	public String getLbody() {
		return lbody;
	}
	public void setLbody(String lbody) {
		this.lbody = lbody;
	}

}
