/*
 * Holds a report's id, content bytes and suffix. The id and suffix start as empty strings, while
 * the byte array stays null until set.
 */
package com.almevel.admin.excelmanage.model;

public class RptReportInfoModel {
	private String reportid="";
    private byte[]  reportinfo;
    private String suffix="";
	public String getReportid() {
		return reportid;
	}
	public void setReportid(String reportid) {
		this.reportid = reportid;
	}
	public byte[] getReportinfo() {
		return reportinfo;
	}
	public void setReportinfo(byte[] reportinfo) {
		this.reportinfo = reportinfo;
	}
	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	

}
