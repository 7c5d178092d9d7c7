/*
 * Reads the current logged-in user's frequently used menu entries, either as a nested tree
 * including parent directories or as a flat list of leaves.
 */
package com.almevel.admin.commonmenu.service;

import com.almevel.admin.commonmenu.mapper.CommonMenuMapper;
import com.almevel.admin.commonmenu.model.CommonMenuModel;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.util.TreeUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 常用功能service：查询当前登录用户的常用功能
 */
@Service
public class CommonMenuService {

	@Autowired
	private CommonMenuMapper<CommonMenuModel> commonMenuMapper;

	/**
	 * 当前登录用户的常用功能树（含上级目录）
	 * 
	 * @return List<DictTree>
	 */
	public List<DictTree> queryCommonmenuTree() {
		// The user is read on every call, and TreeUtil.parseTree nests the flat rows returned by
		// the mapper.
		return TreeUtil.parseTree(commonMenuMapper.queryCommonmenuTree(ActiveUserService.readActiveUser()));
	}

	/**
	 * 当前登录用户的常用功能，只有叶子
	 * 
	 * @return List<DictContent>
	 */
	public List<DictContent> queryCommonmenuLeaf() {
		// Returns the mapper's list as is, without building a tree.
		return commonMenuMapper.queryCommonmenuLeaf(ActiveUserService.readActiveUser());
	}
}
