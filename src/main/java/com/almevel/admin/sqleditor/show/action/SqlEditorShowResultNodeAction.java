/*
 * Serves the result-node part of the SQL editor under a POST-only base path, and turns each
 * request into one call on SqlEditorShowResultNodeService. Three handlers bind plain request
 * parameters and push the service result to the response through the inherited sendData.
 * getCheckResultFormula instead reads a JSON body into a SysSqlEditInsCfgResultModel. No state is
 * kept between calls apart from the injected service and a fixed path string.
 */
package com.almevel.admin.sqleditor.show.action;

import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel;
import com.almevel.admin.sqleditor.show.service.SqlEditorShowResultNodeService;
import com.almevel.common.annotation.SysLog;
import com.almevel.common.base.BaseAction;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 概述:  SQL编辑器
 */
@Tag(name = "SqlEditorShowResultNodeAction",description = "SQL编辑器")
@RestController
@RequestMapping(value = "/admin/sqleditor/show/resultNode",method = RequestMethod.POST)
public class SqlEditorShowResultNodeAction extends BaseAction{
	@Autowired
	private SqlEditorShowResultNodeService sqlEditorShowResultNodeService;
	private String path = "/admin/sqleditor/show/";

	/**
	 *  初始化
	 * @param editorcode 编辑器编码
	 * @param response 响应
	 */
	@RequestMapping("/init")
	@SysLog(funcName = "自定义结果节点初始化")
	public void init(String editorcode, String businessLogic, HttpServletResponse response){
		SysSqlEditInsCfgResultModel md = sqlEditorShowResultNodeService.getInit(editorcode);
		sendData(response,md);
	}

	@RequestMapping(value = "/queryTabAndFiledList")
	@SysLog(funcName = "分类关联关系页面初始化")
	public void queryTabAndFieldList(String editorcode,HttpServletResponse response){
		sendData(response,sqlEditorShowResultNodeService.queryTabAndFieldList(editorcode));
	}

	@RequestMapping(value = "/queryFunction")
	public void queryFunction(String datatype,HttpServletResponse response){
		// The service is always called with the constant kind attribute alongside the requested
		// data type.
		sendData(response, sqlEditorShowResultNodeService.queryFunction(datatype,"attribute"));
	}

	@Operation(summary = "校验结果集语句", description = "参数")
	@ApiResponse(description = "校验结果集语句")
	@RequestMapping("getCheckResultFormula")
	public void getCheckResultFormula(@RequestBody SysSqlEditInsCfgResultModel model,  HttpServletResponse response){
		sqlEditorShowResultNodeService.getCheckResultFormula(model);
	}
}
