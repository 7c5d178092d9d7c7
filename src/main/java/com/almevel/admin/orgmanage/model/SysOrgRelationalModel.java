package com.almevel.admin.orgmanage.model;

import com.almevel.common.base.BaseModel;

/**
 * SysOrgRelationalModel模型类
 *
 */
public class SysOrgRelationalModel extends BaseModel{
	
	/*****SysOrgRelationalModel属性（传入项与传出项相同）********/
	private String orgcode;/** 机构Id*/
	private String underorg;/** 下属机构Id*/
	private String underflag;
	
	/**
	 * 获取机构Id
	 * @return 机构Id
	 */
	public String getOrgcode() {
		return this.orgcode;
	}

	/**
	 * 设置机构Id
	 * @param orgcode 机构Id
	 */
	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}
	/**
	 * 获取下属机构Id
	 * @return 下属机构Id
	 */
	public String getUnderorg() {
		return this.underorg;
	}

	/**
	 * 设置下属机构Id
	 * @param underorg 下属机构Id
	 */
	public void setUnderorg(String underorg) {
		this.underorg = underorg;
	}

	public String getUnderflag() {
		return underflag;
	}

	public void setUnderflag(String underflag) {
		this.underflag = underflag;
	}
}
