/*
 * MyBatis mapper for menus; FunInfoManageService reads its flat menu lists to build menu trees and
 * URL caches.
 */
package com.almevel.admin.funmanage.mapper;

import com.almevel.admin.funmanage.model.SysFunInfoModel;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysFunInfoMapper<T> extends BaseMapper<T>  {
	public List<DictContent>queryFunTree();
	
	List<DictContent> getUserFun(@Param("account") String account, @Param("orgtype") String orgtype,
			@Param("orgcode") String orgcode);
	
	List<SysFunInfoModel> getInterUserFun(@Param("account") String account, @Param("orgtype") String orgtype,
			@Param("orgcode") String orgcode);
	
	//设置就是否叶子菜单
	void updateParentcodeForNoLeaf(String parentcode);

}
