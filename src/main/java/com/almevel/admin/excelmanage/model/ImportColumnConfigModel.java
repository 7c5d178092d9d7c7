/*
 * Describes how one spreadsheet column maps to a field for an import type: the type code, cell
 * name, fieldname and fieldcnname, type, length, dictionary, class and class code, a check type, a
 * business key marker and a flag. Several codes come with a separate display name field
 * (fieldtype, fileddict, bussipk, checkType, fieldclass), and DataAndList holds a list of these
 * next to one ImpmTypeConfigModel. Getters and setters do no checking.
 */
package com.almevel.admin.excelmanage.model;

import com.almevel.common.base.BasePageModel;

public class ImportColumnConfigModel extends BasePageModel{
	private String mtype;
	private String cellname;
	private String fieldname;
	private String fieldcnname;
	private String fieldtype;
	private String bussipk;
	private String fieldclass;
	private String classcode;
	private String checkType;
	/**
	 * Primitive int, so it reads 0 until set and cannot signal a missing length with null.
	 */
	private int fieldlength;
	private String fileddict;
	/**
	 * Display names such as this one are plain fields. Changing fieldtype, fileddict, bussipk,
	 * checkType or fieldclass does not update the matching name.
	 */
	private String fieldtypename;
	private String fileddictname;
	private String bussipkname;
	private String checkTypename;
	private String fieldclassname;
	private String flag;
	public String getMtype() {
		return mtype;
	}
	public void setMtype(String mtype) {
		this.mtype = mtype;
	}
	public String getCellname() {
		return cellname;
	}
	public void setCellname(String cellname) {
		this.cellname = cellname;
	}
	public String getFieldname() {
		return fieldname;
	}
	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}
	public String getFieldcnname() {
		return fieldcnname;
	}
	public void setFieldcnname(String fieldcnname) {
		this.fieldcnname = fieldcnname;
	}
	public String getFieldtype() {
		return fieldtype;
	}
	public void setFieldtype(String fieldtype) {
		this.fieldtype = fieldtype;
	}
	
	/**
	 * Accessors here are not kept next to their pairs. setBussipk, setFileddict and the fieldclass
	 * pair sit further down.
	 */
	public String getBussipk() {
		return bussipk;
	}
	public String getCheckType() {
		return checkType;
	}
	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}
	public int getFieldlength() {
		return fieldlength;
	}
	public void setFieldlength(int fieldlength) {
		this.fieldlength = fieldlength;
	}
	public String getFileddict() {
		return fileddict;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getFieldtypename() {
		return fieldtypename;
	}
	public void setFieldtypename(String fieldtypename) {
		this.fieldtypename = fieldtypename;
	}

	public String getFileddictname() {
		return fileddictname;
	}
	public void setFileddictname(String fileddictname) {
		this.fileddictname = fileddictname;
	}
	public String getBussipkname() {
		return bussipkname;
	}
	public void setBussipkname(String bussipkname) {
		this.bussipkname = bussipkname;
	}
	public String getCheckTypename() {
		return checkTypename;
	}
	public void setCheckTypename(String checkTypename) {
		this.checkTypename = checkTypename;
	}
	public String getFieldclassname() {
		return fieldclassname;
	}
	public void setFieldclassname(String fieldclassname) {
		this.fieldclassname = fieldclassname;
	}
	/**
	 * Accessor names follow the field spelling fileddict, so bean introspection names the property
	 * fileddict.
	 */
	public void setFileddict(String fileddict) {
		this.fileddict = fileddict;
	}
	public void setBussipk(String bussipk) {
			this.bussipk = bussipk;
	}
	public String getFieldclass() {
		return fieldclass;
	}
	public void setFieldclass(String fieldclass) {
		this.fieldclass = fieldclass;
	}
	public String getClasscode() {
		return classcode;
	}
	public void setClasscode(String classcode) {
		this.classcode = classcode;
	}
	
	
}
