/*
 * Carries a report template definition: its code, name, stored template bytes, description,
 * publish time, SQL flag, dynamic-tab settings, an uploaded file and an operation marker. The
 * Swagger Schema titles describe the fields in generated API docs. Each field has a plain getter
 * and setter, added to what BasePageModel supplies.
 */
package com.almevel.admin.excelmanage.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.web.multipart.MultipartFile;

@Schema(title="报表管理")
public class RptDefineModel extends BasePageModel {

	  @Schema(title="报表模板代码")
	  private String rptcode;
	  @Schema(title="报表模板名称")
	  private String rptname;
	  @Schema(title="报表模板")
	  private  byte[] reportinfo;
	  @Schema(title="报表模板说明")
	  private String rptdescription;
	  @Schema(title="报表模板发布时间")
	  private String rptpublishtime;
	  @Schema(title="是否含sql")
	  private String usesql; 
	  @Schema(title="存在动态页签")
	  private String multiplesheet;
	  /**
	   * An Integer, not int, so it stays null when no start sheet is given and callers must check
	   * before unboxing.
	   */
	  @Schema(title="动态页签序号")
	  private Integer startsheetnum;
	  @Schema(title="对象名称")
	  private String multiplebeanname;// 填写对象名称
	  /**
	   * Spring's multipart upload handle. Neither it nor operstr has a Schema annotation, so
	   * generated docs give them no title.
	   */
	  private MultipartFile rfile;
	  private String operstr;
	public String getRptcode() {
		return rptcode;
	}
	public void setRptcode(String rptcode) {
		this.rptcode = rptcode;
	}
	public String getMultiplesheet() {
		return multiplesheet;
	}
	public void setMultiplesheet(String multiplesheet) {
		this.multiplesheet = multiplesheet;
	}
	public Integer getStartsheetnum() {
		return startsheetnum;
	}
	public void setStartsheetnum(Integer startsheetnum) {
		this.startsheetnum = startsheetnum;
	}
	public String getMultiplebeanname() {
		return multiplebeanname;
	}
	public void setMultiplebeanname(String multiplebeanname) {
		this.multiplebeanname = multiplebeanname;
	}
	public MultipartFile getRfile() {
		return rfile;
	}
	public void setRfile(MultipartFile rfile) {
		this.rfile = rfile;
	}
	public String getRptname() {
		return rptname;
	}
	public void setRptname(String rptname) {
		this.rptname = rptname;
	}

	public String getRptpublishtime() {
		return rptpublishtime;
	}
	public void setRptpublishtime(String rptpublishtime) {
		this.rptpublishtime = rptpublishtime;
	}
	public String getRptdescription() {
		return rptdescription;
	}
	public void setRptdescription(String rptdescription) {
		this.rptdescription = rptdescription;
	}
	public String getOperstr() {
		return operstr;
	}
	public void setOperstr(String operstr) {
		this.operstr = operstr;
	}
	/**
	 * Returns the array itself, so changes made by a caller alter the bytes held here.
	 */
	public byte[] getReportinfo() {
		return reportinfo;
	}
	public void setReportinfo(byte[] reportinfo) {
		this.reportinfo = reportinfo;
	}
	public String getUsesql() {
		return usesql;
	}
	public void setUsesql(String usesql) {
		this.usesql = usesql;
	}
	
}
