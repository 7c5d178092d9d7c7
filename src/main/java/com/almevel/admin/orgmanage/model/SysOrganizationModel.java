/*
 * Organization bean used as JSON request body, as response object and as parameter and result of
 * the mapper queries. The Schema annotations only document the fields for generated API docs. The
 * service reads orgcode, superorgcode and depttype directly; the other fields pass through to and
 * from the database.
 */
package com.almevel.admin.orgmanage.model;

import com.almevel.common.base.BaseModel;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * SysOrganizationModel模型类
 *
 */
@Schema(title="机构信息")
public class SysOrganizationModel extends BaseModel{
	/**
	 * Key used by every endpoint; on insert it must not already exist, or the service throws
	 * before writing anything.
	 */
	@Schema(title="机构编号")
	private String orgcode;/** 机构Id*/
	
	@Schema(title="机构名称")
	private String orgname;/** 机构名称*/
	
	@Schema(title="机构描述")
	private String orgdesc;/** 机构描述*/
	
	/**
	 * On insert this links the new organization into its superior's relation rows, and on delete
	 * it selects the superior whose flag may be reset.
	 */
	@Schema(title="上级机构")
	private String superorgcode;/** 上级机构Id*/
	
	/**
	 * Display value that accompanies superorgcode.
	 */
	@Schema(title="上级机构名称")
	private String superorgname;/** 上级机构名称*/
	
	@Schema(title="机构类型")
	private String orgtype;/** 机构类型*/
	
	/**
	 * An empty string here is turned into null by the service before insert or update, so the two
	 * are stored the same way.
	 */
	@Schema(title="部门类型，即业务条线")
	private String depttype; 
	
	/**
	 * Integer rather than int, so an absent value stays null instead of becoming 0.
	 */
	@Schema(title="机构层级")
	private Integer levelcode;
	
	@Schema(title="机构简称")
	private String orgshortname;/** 机构简称*/
	
	@Schema(title="行政区划")
	private String adminRegion;
	
	/**
	 * The accessors below only read or write the field of the same name, with no checks or
	 * conversion.
	 */
	public String getAdminRegion() {
		return adminRegion;
	}

	public void setAdminRegion(String adminRegion) {
		this.adminRegion = adminRegion;
	}

	public String getOrgshortname() {
		return orgshortname;
	}

	public void setOrgshortname(String orgshortname) {
		this.orgshortname = orgshortname;
	}

	public Integer getLevelcode() {
		return levelcode;
	}

	public void setLevelcode(Integer levelcode) {
		this.levelcode = levelcode;
	}

	public String getDepttype() {
		return depttype;
	}

	public void setDepttype(String depttype) {
		this.depttype = depttype;
	}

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
	 * 获取机构名称
	 * @return 机构名称
	 */
	public String getOrgname() {
		return this.orgname;
	}

	/**
	 * 设置机构名称
	 * @param orgname 机构名称
	 */
	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}
	/**
	 * 获取机构描述
	 * @return 机构描述
	 */
	public String getOrgdesc() {
		return this.orgdesc;
	}

	/**
	 * 设置机构描述
	 * @param orgdesc 机构描述
	 */
	public void setOrgdesc(String orgdesc) {
		this.orgdesc = orgdesc;
	}
	/**
	 * 获取上级机构Id
	 * @return 上级机构Id
	 */
	public String getSuperorgcode() {
		return this.superorgcode;
	}

	/**
	 * 设置上级机构Id
	 * @param superorgcode 上级机构Id
	 */
	public void setSuperorgcode(String superorgcode) {
		this.superorgcode = superorgcode;
	}
	/**
	 * 获取上级机构名称
	 * @return 上级机构名称
	 */
	public String getSuperorgname() {
		return this.superorgname;
	}

	/**
	 * 设置上级机构名称
	 * @param superorgname 上级机构名称
	 */
	public void setSuperorgname(String superorgname) {
		this.superorgname = superorgname;
	}
	/**
	 * 获取机构类型
	 * @return 机构类型
	 */
	public String getOrgtype() {
		return this.orgtype;
	}

	/**
	 * 设置机构类型
	 * @param orgtype 机构类型
	 */
	public void setOrgtype(String orgtype) {
		this.orgtype = orgtype;
	}
}
