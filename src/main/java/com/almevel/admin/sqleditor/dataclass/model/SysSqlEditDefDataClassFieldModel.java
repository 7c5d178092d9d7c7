/*
 * A plain bean holding one field definition of a data class: its code, display name, in-use and
 * primary-key flags kept as strings, data type, dictionary code, an integer sequence number and a
 * comment. The schema-annotated properties describe the field itself. diccodename, datatypelabel,
 * dataclassname, tabname and datascope carry no schema title and hold values shown next to the
 * field and its owning data class. SqlEditorDataClassFieldService.saveDataClassField overwrites
 * dataclasscode and seqnum on each incoming instance before inserting it, so whatever a caller
 * puts in those two properties is replaced.
 */
package com.almevel.admin.sqleditor.dataclass.model;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title="数据分类字段信息")
public class SysSqlEditDefDataClassFieldModel{
	/**
	 * When fields are saved through saveDataClassField, this is set to the code passed to that
	 * method, whatever the request held.
	 */
	@Schema(title="数据分类编码")
	private String dataclasscode;
	@Schema(title="字段编码")
	private String fieldcode;
	@Schema(title="字段名称")
	private String fieldname;
	/**
	 * This flag is a String rather than a boolean, so any text a caller sends is stored as given.
	 */
	@Schema(title="是否使用")
	private String wonuse;
	/**
	 * This is a String flag like wonuse; nothing in this bean limits its values.
	 */
	@Schema(title="是否主键")
	private String wonpk;
	@Schema(title="数据类型")
	private String datatype;
	@Schema(title="字典编码")
	private String diccode;
	/**
	 * This is a primitive int, so it reads 0 until set. saveDataClassField numbers fields from 1
	 * in list order, so a saved list of three gets 1, 2 and 3.
	 */
	@Schema(title="序号")
	private int seqnum;
	/**
	 * 字段说明
	 */
	@Schema(title="字段说明")
	private String fieldcomment;
	 
	private String diccodename;
	
	private String datatypelabel;

	private String dataclassname;
	
	private String tabname;
	
	private String datascope;
	
	
	
	
	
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
	public String getWonuse() {
		return wonuse;
	}
	public void setWonuse(String wonuse) {
		this.wonuse = wonuse;
	}
	public String getWonpk() {
		return wonpk;
	}
	public void setWonpk(String wonpk) {
		this.wonpk = wonpk;
	}
	public String getDatatype() {
		return datatype;
	}
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	/**
	 * 字典编码
	 */
	public String getDiccode() {
		return diccode;
	}
	/**
	 * 字典编码
	 */
	public void setDiccode(String diccode) {
		this.diccode = diccode;
	}
	public int getSeqnum() {
		return seqnum;
	}
	public void setSeqnum(int seqnum) {
		this.seqnum = seqnum;
	}
	public String getFieldcomment() {
		return fieldcomment;
	}
	public void setFieldcomment(String fieldcomment) {
		this.fieldcomment = fieldcomment;
	}
	public String getDiccodename() {
		return diccodename;
	}
	public void setDiccodename(String diccodename) {
		this.diccodename = diccodename;
	}
	public String getDatatypelabel() {
		return datatypelabel;
	}
	public void setDatatypelabel(String datatypelabel) {
		this.datatypelabel = datatypelabel;
	}
	public String getDataclassname() {
		return dataclassname;
	}
	public void setDataclassname(String dataclassname) {
		this.dataclassname = dataclassname;
	}
	public String getTabname() {
		return tabname;
	}
	public void setTabname(String tabname) {
		this.tabname = tabname;
	}
	public String getDatascope() {
		return datascope;
	}
	public void setDatascope(String datascope) {
		this.datascope = datascope;
	}

	
	
}
