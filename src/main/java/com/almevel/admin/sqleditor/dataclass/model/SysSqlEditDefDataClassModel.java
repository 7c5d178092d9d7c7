/*
 * A paged query and edit model for one data class, holding its code, name, backing table name,
 * data scope and a comment. Because it extends BasePageModel, queryPageMysql can hand the same
 * instance to buildPageResult as both the filter and the paging request.
 */
package com.almevel.admin.sqleditor.dataclass.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title="数据分类")
public class SysSqlEditDefDataClassModel extends BasePageModel {
	
    /**
	 * 数据分类编码
	 */
	@Schema(title="数据分类编码")
	private String dataclasscode;
	/**
	 * 数据分类名称
	 */
	@Schema(title="数据分类名称")
	private String dataclassname;
	/**
	 * 数据库表的英文名
	 */
	@Schema(title="数据库表的英文名")
	private String tabname;
	/**
	 * 数据范围
	 */
	@Schema(title="数据范围")
	private String datascope;
	/**
	 * 说明
	 */
	@Schema(title="说明")
	private String comment;
	
    
	/**
	 * 数据分类编码
	 */
	public String getDataclasscode(){
		return this.dataclasscode ;
	};
	/**
	 * 数据分类编码
	 */
	public void setDataclasscode(String dataclasscode){
		this.dataclasscode = dataclasscode;
	};
	/**
	 * 数据分类名称
	 */
	public String getDataclassname() {
		return dataclassname;
	}
	/**
	 * 数据分类名称
	 */
	public void setDataclassname(String dataclassname) {
		this.dataclassname = dataclassname;
	}
	/**
	 * 数据库表的英文名
	 */
	public String getTabname() {
		return tabname;
	}
	/**
	 * 数据库表的英文名
	 */
	public void setTabname(String tabname) {
		this.tabname = tabname;
	}
	/**
	 * 数据范围
	 */
	public String getDatascope() {
		return datascope;
	}
	/**
	 * 数据范围
	 */
	public void setDatascope(String datascope) {
		this.datascope = datascope;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
}
