/*
 * One target field of an editor: its code and name, grouping flag, configuration mode and content,
 * data type and primary-key flag. Most of these coded fields have a parallel String whose name
 * ends in label or name. The class also holds the data class code, fieldxml, falg and a CASE WHEN
 * expression string. The action fills only editorcode and dataclasscode when it uses an instance
 * as a query probe.
 */
package com.almevel.admin.sqleditor.config.model;

import io.swagger.v3.oas.annotations.media.Schema;

//目标字段配置
@Schema(title="目标字段信息")
public class SysSqlEditDefTargetModel {
	@Schema(title="编辑器编码")
	private String editorcode;
	@Schema(title="字段代码")
	private  String fieldcode;
	@Schema(title="字段名称")
	private  String fieldname;
	@Schema(title="是否分组")
	private  String isgroup;
	@Schema(title="配置方式")
	private  String configmode;
	@Schema(title="配置内容")
	private  String configcontent;
	private String fieldxml;
	private  String datatype;
	private  String wonpk; //是否主键
	/**
	 * Label fields like this one pair with a coded field above and are set independently; nothing
	 * here keeps the two in step.
	 */
	private  String datatypelabel;
	private  String configmodelabel;
	private  String configcontentlabel;
	/**
	 * Set together with editorcode by getDefTargetList in the action when the model is used as a
	 * query filter.
	 */
	private  String dataclasscode; //数据分类编码
	private String wonpklabel;   //是否主键名称
	private String datatypename; //字段类型名称
	/**
	 * A primitive int, so it reads 0 when not set rather than null.
	 */
	private  int  falg;
	
	/**
	 * These accessors come before their field, which Java allows because the order of field
	 * declarations in a class does not affect member access.
	 */
	public String getCaseWhenStr() {
		return caseWhenStr;
	}
	public void setCaseWhenStr(String caseWhenStr) {
		this.caseWhenStr = caseWhenStr;
	}
	private String  caseWhenStr;//case when 表达式
	public String getEditorcode() {
		return editorcode;
	}
	public void setEditorcode(String editorcode) {
		this.editorcode = editorcode;
	}
	public String getFieldcode() {
		return fieldcode;
	}
	public void setFieldcode(String fieldcode) {
		this.fieldcode = fieldcode;
	}
	public String getFieldname() {
		return fieldname;
	}
	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}
	public String getIsgroup() {
		return isgroup;
	}
	public void setIsgroup(String isgroup) {
		this.isgroup = isgroup;
	}
	public String getConfigmode() {
		return configmode;
	}
	public void setConfigmode(String configmode) {
		this.configmode = configmode;
	}
	public String getConfigcontent() {
		return configcontent;
	}
	public void setConfigcontent(String configcontent) {
		this.configcontent = configcontent;
	}
	public String getDatatype() {
		return datatype;
	}
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	public String getDatatypelabel() {
		return datatypelabel;
	}
	public void setDatatypelabel(String datatypelabel) {
		this.datatypelabel = datatypelabel;
	}
	public String getConfigmodelabel() {
		return configmodelabel;
	}
	public void setConfigmodelabel(String configmodelabel) {
		this.configmodelabel = configmodelabel;
	}
	public String getConfigcontentlabel() {
		return configcontentlabel;
	}
	public void setConfigcontentlabel(String configcontentlabel) {
		this.configcontentlabel = configcontentlabel;
	}
	public String getWonpk() {
		return wonpk;
	}
	public void setWonpk(String wonpk) {
		this.wonpk = wonpk;
	}
	public String getDataclasscode() {
		return dataclasscode;
	}
	public void setDataclasscode(String dataclasscode) {
		this.dataclasscode = dataclasscode;
	}
	public String getWonpklabel() {
		return wonpklabel;
	}
	public void setWonpklabel(String wonpklabel) {
		this.wonpklabel = wonpklabel;
	}
	public String getDatatypename() {
		return datatypename;
	}
	public void setDatatypename(String datatypename) {
		this.datatypename = datatypename;
	}
	public int getFalg() {
		return falg;
	}
	public void setFalg(int falg) {
		this.falg = falg;
	}
	public String getFieldxml() {
		return fieldxml;
	}
	public void setFieldxml(String fieldxml) {
		this.fieldxml = fieldxml;
	}
}
