/*
 * Mapper for the organization rows themselves. The generic BaseMapper supplies queryOne and
 * update, which the service also calls, and these extra methods add insertion, lookups by type and
 * the list queries.
 */
package com.almevel.admin.orgmanage.mapper;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.orgmanage.model.SysOrganizationModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * SysOrganizationMapper继承基类
 */
public interface SysOrganizationMapper<T> extends BaseMapper<T> {
	
	/**
	 * Used only for new organizations, after the service has checked that the code is unused.
	 */
	public int insertChildorganizationInfo(SysOrganizationModel sysOrganizationInfo);
	/**
	 * 查询上级机构
	 */
	public SysOrganizationModel queryUpperOrg(@Param("orgcode")String orgcode,@Param("toporgtype")String orgtype);
	
	/**
	 * 根据机构编号和机构类型查询机构字典
	 */
	public List<DictContent> selHeadOrgCode(@Param("orgCode")String orgCode,@Param("orgType")String orgType);
	
	/**
	 * The service treats the first element of this list as the root organization.
	 */
	public List<SysOrganizationModel> selAllOrgList();
	
	/**
	 * Called with the organization type read from the TOPORGTYPE parameter.
	 */
	public List<String> queryOrgCodeByType(String orgtype);
	
	/**
	 * 查询当前及下级机构列表
	 */
	public List<SysOrganizationModel> queryOrgTree(String orgcode);
	
	/**
	 * 导出机构列表
	 */
	public List<SysOrganizationModel> queryOrgList(String orgcode);
}
