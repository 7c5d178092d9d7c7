package com.almevel.admin.commonmenu.mapper;

import com.almevel.admin.commonmenu.model.CommonMenuModel;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.login.ActiveUser;

import java.util.List;

/**
 * 常用功能 mapper
 *
 */
public interface CommonMenuMapper<T> extends BaseMapper<T>{

	/**
	 * 常用功能json树形结构数据
	 * 
	 * @return List<DictContent>
	 */
	public List<DictContent> queryCommonmenuTree(ActiveUser activeuser);

	/**
	 * 常用功能json树形结构只有叶子数据
	 * 
	 * @return List<DictContent>
	 */
	public List<DictContent> queryCommonmenuLeaf(ActiveUser activeuser);

	/**
	 * 保存常用功能
	 * 
	 * @param commonmenulist
	 */
	public void insertCommonmenu(List<CommonMenuModel> commonmenulist);
	
	/**
	 * 删除常用功能
	 * 
	 * @param activeuser
	 */
	public void deleteCommonmenu(ActiveUser activeuser);


}
