/*
 * Holds one import error entry as a mutable bean: the import's sequence number, type and term, the
 * line and reason of the error, and who imported it, when and for which organisation. Each field
 * has a plain getter and setter with no checks, and these are added to what the class inherits
 * from BasePageModel.
 */
package com.almevel.admin.excelmanage.model;

import com.almevel.common.base.BasePageModel;

public class ImpErrorInfoModel extends BasePageModel{
	private String importSeqNum;
	/**
	 * As a primitive int it reads 0 until set, so an unset line and a stored 0 look the same.
	 */
	private int errPlaceLine;
	private String mType;
	private String term;//格式：201604代表2016年下半年
	private String errReason;
	private String importPerson;
	private String importDate;
	private String importOrg;
	public String getImportSeqNum() {
		return importSeqNum;
	}
	public void setImportSeqNum(String importSeqNum) {
		this.importSeqNum = importSeqNum;
	}
	public int getErrPlaceLine() {
		return errPlaceLine;
	}
	public void setErrPlaceLine(int errPlaceLine) {
		this.errPlaceLine = errPlaceLine;
	}
	public String getMType() {
		return mType;
	}
	public void setMType(String mType) {
		this.mType = mType;
	}
	public String getTerm() {
		return term;
	}
	public void setTerm(String term) {
		this.term = term;
	}
	public String getErrReason() {
		return errReason;
	}
	public void setErrReason(String errReason) {
		this.errReason = errReason;
	}
	public String getImportPerson() {
		return importPerson;
	}
	public void setImportPerson(String importPerson) {
		this.importPerson = importPerson;
	}
	public String getImportDate() {
		return importDate;
	}
	public void setImportDate(String importDate) {
		this.importDate = importDate;
	}
	public String getImportOrg() {
		return importOrg;
	}
	public void setImportOrg(String importOrg) {
		this.importOrg = importOrg;
	}

}
