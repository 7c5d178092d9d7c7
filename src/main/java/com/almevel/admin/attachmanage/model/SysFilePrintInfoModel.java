/*
 * Holds one print or download record for an attachment. PageOfficeService.addPrintInfo fills the
 * time, organisation and account fields and passes the record to FilePrintInfoService for
 * insertion. The caller supplies the attachment keys and printid.
 */
package com.almevel.admin.attachmanage.model;

/** 
* 文件打印记录model
*/
public class SysFilePrintInfoModel {
	private String functype;//'业务类型,保存附件时的附件类型',
	private String busiid;//'业务流水号,保存附件时的业务ID',
	private String busitype;//'次业务类型，保存附件时的子业务类型',
	private String attachname;//'附件名称',
	private String printid;//'打印记录ID',
	/**
	 * Set to the active user's account by addPrintInfo.
	 */
	private String printperson;//'打印人',
	/**
	 * Text timestamp that addPrintInfo formats with DateUtil.DATETIME_PATTERN, not a date type.
	 */
	private String printtm;//'打印时间',
	/**
	 * Filled with the current user's organisation code.
	 */
	private String printdept;//'打印单位',
	
	
	public String getFunctype() {
		return functype;
	}
	public void setFunctype(String functype) {
		this.functype = functype;
	}
	public String getBusiid() {
		return busiid;
	}
	public void setBusiid(String busiid) {
		this.busiid = busiid;
	}
	public String getBusitype() {
		return busitype;
	}
	public void setBusitype(String busitype) {
		this.busitype = busitype;
	}
	public String getAttachname() {
		return attachname;
	}
	public void setAttachname(String attachname) {
		this.attachname = attachname;
	}
	public String getPrintid() {
		return printid;
	}
	public void setPrintid(String printid) {
		this.printid = printid;
	}
	public String getPrintperson() {
		return printperson;
	}
	public void setPrintperson(String printperson) {
		this.printperson = printperson;
	}
	public String getPrinttm() {
		return printtm;
	}
	public void setPrinttm(String printtm) {
		this.printtm = printtm;
	}
	public String getPrintdept() {
		return printdept;
	}
	public void setPrintdept(String printdept) {
		this.printdept = printdept;
	}
	@Override
	public String toString() {
		// Lists all eight fields in declaration order.
		return "SysFilePrintInfoModel [functype=" + functype + ", busiid=" + busiid + ", busitype=" + busitype
				+ ", attachname=" + attachname + ", printid=" + printid + ", printperson=" + printperson + ", printtm="
				+ printtm + ", printdept=" + printdept + "]";
	}
	
}
