/*
 * Handlers that return common-menu data, each asking CommonMenuService for one result and writing
 * it to the response through sendData from BaseAction, so neither handler returns a view or a
 * value.
 */
package com.almevel.admin.commonmenu.action;

import com.almevel.admin.commonmenu.service.CommonMenuService;
import com.almevel.common.base.BaseAction;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 常用功能传入action
 * 
 *
 */
@Controller
@RequestMapping("/admin/commonmenu")
public class CommonMenuAction extends BaseAction{
	
	@Autowired
	private CommonMenuService commonMenuService;

	/**
	 * 常用功能json树形结构
	 */
	@RequestMapping(value="queryCommonmenuTree")
	public void queryCommonmenuTree(HttpServletResponse response){
		sendData(response, commonMenuService.queryCommonmenuTree());
	}

	/**
	 * 常用功能json树只有叶子
	 */
	@RequestMapping(value="queryCommonmenuLeaf")
	public void queryCommonmenuLeaf(HttpServletResponse response){
		// Uses the same output path as the tree handler; only the service query differs, and it
		// gives the leaf entries without their parent nodes.
		sendData(response, commonMenuService.queryCommonmenuLeaf());
	}
		
}
