/*
 * A bean describing a relation from one data class to another: both class codes, the relation mode
 * and condition, and an intermediate data class code. The properties without a schema title hold
 * names and table names shown alongside those codes. SqlEditorDataClassBaseInfoService.delete
 * builds an instance with only dataclasscode set and passes it to the relation mapper to remove
 * the relations of a class being deleted.
 */
package com.almevel.admin.sqleditor.dataclass.model;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title="数据分类关系定义")
public class SysSqleditDefDataClassRelModel {
	/**
	 * 数据分类编码
	 */
	@Schema(title="数据分类编码")
	private String dataclasscode;
 
	/**
	 * 关联数据分类编码
	 */
	@Schema(title="关联数据分类编码")
	private String reladataclasscode;
	/**
	 * 关联方式
	 */
	@Schema(title="关联方式")
	private String relamode;
	/**
	 * 关联条件
	 */
	@Schema(title="关联条件")
	private String relacondition;
	
	/**
	 * 中间数据分类编码
	 */
	@Schema(title="中间数据分类编码")
	private String mdldataclasscode;
	
	
	private String unmdldataclasscode;
	
	/**
	 * 数据分类名称
	 */
	private String dataclassname;
	/**
	 * 数据库表的英文名
	 */
	private String tabname;
	/**
	 * 关联数据库表的英文名
	 */
	
	private String relatabname;
	/**
	 * 关联方式
	 */
	private String relamodename;
	/**
	 * 中间数据分类名称
	 */

	private String mdldataclasscodename;
	
	/**
	 * 数据分类编码
	 */
	public String getDataclasscode() {
		return dataclasscode;
	}
	/**
	 * 数据分类编码
	 */
	public void setDataclasscode(String dataclasscode) {
		this.dataclasscode = dataclasscode;
	}
 
	/**
	 * 关联数据分类
	 */
	public String getReladataclasscode() {
		return reladataclasscode;
	}
	/**
	 * 关联数据分类
	 */
	public void setReladataclasscode(String reladataclasscode) {
		this.reladataclasscode = reladataclasscode;
	}
	
	public String getRelamode() {
		return relamode;
	}
	public void setRelamode(String relamode) {
		this.relamode = relamode;
	}
	public String getRelacondition() {
		return relacondition;
	}
	public void setRelacondition(String relacondition) {
		this.relacondition = relacondition;
	}
	/**
	 * 中间数据分类
	 */
	public String getMdldataclasscode() {
		return mdldataclasscode;
	}
	/**
	 * 中间数据分类
	 */
	public void setMdldataclasscode(String mdldataclasscode) {
		this.mdldataclasscode = mdldataclasscode;
	}
 
	public String getUnmdldataclasscode() {
		return unmdldataclasscode;
	}
	public void setUnmdldataclasscode(String unmdldataclasscode) {
		this.unmdldataclasscode = unmdldataclasscode;
	}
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
	 * 关联数据库表的英文名
	 */
	public String getRelatabname() {
		return relatabname;
	}
	/**
	 * 关联数据库表的英文名
	 */
	public void setRelatabname(String relatabname) {
		this.relatabname = relatabname;
	}
	/**
	 * 关联方式
	 */
	public String getRelamodename() {
		return relamodename;
	}
	/**
	 * 关联方式
	 */
	public void setRelamodename(String relamodename) {
		this.relamodename = relamodename;
	}
	/**
	 * 中间数据分类名称
	 */
	public String getMdldataclasscodename() {
		return mdldataclasscodename;
	}
	/**
	 * 中间数据分类名称
	 */
	public void setMdldataclasscodename(String mdldataclasscodename) {
		this.mdldataclasscodename = mdldataclasscodename;
	}
	
	
}
