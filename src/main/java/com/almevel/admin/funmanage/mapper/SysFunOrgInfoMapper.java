/*
 * MyBatis mapper for the links between menus and organisations, with deletes keyed by menu, by
 * organisation or by both.
 */
package com.almevel.admin.funmanage.mapper;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysFunOrgInfoMapper<T> extends BaseMapper<T> {

	/**
	 * SysFunOrgInfoService calls this before inserting a fresh set of links for the same menu.
	 */
	void deleteByCode(@Param("funccode")String funccode, @Param("orgcode")String orgcode);

	/**
	 * Used when a menu is saved or deleted.
	 */
	void deleteByFunccode(@Param("funccode")String funccode);

	void deleteByorgcode(@Param("orgcode")String orgcode);

	List<DictContent>getOrgTreeByFunccode(@Param("funccode")String funccode, @Param("orgcode")String orgcode);

	List<String> getAllOrgListByFunccode(@Param("funccode")String funccode);

	/**
	 * 同步新建的机构的功能权限
	 * @param newOrgCode    	新建的机构
	 * @param preOrgCode	    复用权限的机构
	 * */
	void insertFunForNewOrgcode(@Param("orgcode") String newOrgCode, @Param("superorgcode") String preOrgCode);
}
