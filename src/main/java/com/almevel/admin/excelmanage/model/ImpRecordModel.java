/*
 * Carries one import batch record: its key, type, term, importer, date, organisation and status
 * code, along with display names for the type, status, importer and organisation, a page operation
 * marker, a success count and the formal and temporary table names. Status and count are kept as
 * strings, so any numeric or code meaning is applied by callers, not here. Each field has a plain
 * getter and setter with no validation, on top of what BasePageModel supplies.
 */
package com.almevel.admin.excelmanage.model;

import com.almevel.common.base.BasePageModel;

public class ImpRecordModel extends BasePageModel {
	private String importSeqNum; // 导入id主键
	private String mType; // 类型id
	private String term; // 格式：201603代表2016年上半年
	private String businessinsid;
	private String importPerson; // 导入人
	private String importDate; // 导入时间
	private String importOrg; // 导入单位代码
	private String importStatus; // 导入状态(导入完成1、审核完成3、手工终止4、审批完成5（工作流审批完成后（办结）回调应该把批量导入表中状态该为审批完成）)
	private String remark; // 备注
	private String operstr; // 导入页面操作标记，查看错误数据--V，查看正式数据--V，导入正式数据--I，审核导入数据--S,删除导入数据--D
	private String importpersonName; // 导入人用户名
	private String importStatusName; // 导入状状态名称
	/**
	 * A String rather than a number, so callers must parse it before adding or comparing counts.
	 */
	private String  impcount; //新增导入成功数；
	private String queryDataOperStr; //根据该为来判断是查询正式表还是临时表 
	private String mTypeName;		//导入类型名称
	private String  audiPerson;		//审核人
	private String importOrgname;   //导入单位名称
	private	String	formaltable;    //正式表名
	/**
	 * Like formaltable, it has no initializer and stays null until set, so code that picks a table
	 * through queryDataOperStr has to cope with a null name.
	 */
	private String tempTable;

	public String getTempTable() {
		return tempTable;
	}

	public void setTempTable(String tempTable) {
		this.tempTable = tempTable;
	}

	/**
	 * The lowercase m after get keeps the JavaBeans property name as mTypeName, while a
	 * getMTypeName spelling would expose it as MTypeName instead.
	 */
	public String getmTypeName() {
		return mTypeName;
	}

	public void setmTypeName(String mTypeName) {
		this.mTypeName = mTypeName;
	}

	public String getAudiPerson() {
		return audiPerson;
	}

	public void setAudiPerson(String audiPerson) {
		this.audiPerson = audiPerson;
	}

	public String getImportSeqNum() {
		return importSeqNum;
	}

	public void setImportSeqNum(String importSeqNum) {
		this.importSeqNum = importSeqNum;
	}

	/**
	 * The same naming rule as getmTypeName applies, so bean introspection sees this property as
	 * mType.
	 */
	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getBusinessinsid() {
		return businessinsid;
	}

	public void setBusinessinsid(String businessinsid) {
		this.businessinsid = businessinsid;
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

	public String getImportStatus() {
		return importStatus;
	}

	/**
	 * Stores the status code as given. importStatusName is a separate field and is not updated
	 * when this changes.
	 */
	public void setImportStatus(String importStatus) {
		this.importStatus = importStatus;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOperstr() {
		return operstr;
	}

	public void setOperstr(String operstr) {
		this.operstr = operstr;
	}

	public String getImportpersonName() {
		return importpersonName;
	}

	public void setImportpersonName(String importpersonName) {
		this.importpersonName = importpersonName;
	}

	public String getImportStatusName() {
		return importStatusName;
	}

	public void setImportStatusName(String importStatusName) {
		this.importStatusName = importStatusName;
	}

	public String getImpcount() {
		return impcount;
	}

	public void setImpcount(String impcount) {
		this.impcount = impcount;
	}

	public String getQueryDataOperStr() {
		return queryDataOperStr;
	}

	public void setQueryDataOperStr(String queryDataOperStr) {
		this.queryDataOperStr = queryDataOperStr;
	}

	public String getImportOrgname() {
		return importOrgname;
	}

	public void setImportOrgname(String importOrgname) {
		this.importOrgname = importOrgname;
	}

	public String getFormaltable() {
		return formaltable;
	}

	public void setFormaltable(String formaltable) {
		this.formaltable = formaltable;
	}
	
}
