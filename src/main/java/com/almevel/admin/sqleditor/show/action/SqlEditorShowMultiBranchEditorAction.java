/*
 * Exposes one POST endpoint that takes a multi-branch editor graph and its settings as request
 * parameters and hands them unchanged to SqlEditorShowMultiBranchEditorService.saveGraphConvert.
 * The class-level mapping fixes the base path and the POST method, and the method-level mapping
 * adds /saveGraph beneath it. Because the class is a RestController, the Map the service returns
 * is written out as the response body.
 */
package com.almevel.admin.sqleditor.show.action;

import com.almevel.admin.sqleditor.show.service.SqlEditorShowMultiBranchEditorService;
import com.almevel.common.base.BaseAction;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 概述:  SQL编辑器
 */
@Tag(name = "SqlEditorShowMultiBranchEditorAction",description = "SQL编辑器")
@RestController
@RequestMapping(value = "/admin/sqleditor/show/ShowMultiBranchEditor",method = RequestMethod.POST)
public class SqlEditorShowMultiBranchEditorAction extends BaseAction{
	@Autowired
	private SqlEditorShowMultiBranchEditorService sqlEditorShowMultiBranchEditorService;
	/**
	 * The Swagger annotations only document these parameters as required. The String parameters
	 * carry no binding annotation, so Spring binds each one by its name. It leaves a parameter
	 * null when the request omits it instead of rejecting the call.
	 */
	@Operation(summary = "Sql确认",description = "参数",parameters = {@Parameter(name = "xml",description = "xml",required = true),
			@Parameter(name = "iscond",description = "iscond",required = true),
			@Parameter(name = "dictcode",description = "dictcode",required = true),
			@Parameter(name = "columnCode",description = "columnCode",required = true),
			@Parameter(name = "datatype",description = "datatype",required = true),
			@Parameter(name = "editorcode",description = "editorcode",required = true),
			@Parameter(name = "naturalkey",description = "naturalkey",required = true),
			@Parameter(name = "configmodeflag",description = "configmodeflag",required = true)})
	@ApiResponse(description = "Sql确认")
	@RequestMapping("/saveGraph")
	public Map<String, Object> saveGraph(HttpServletRequest request, HttpServletResponse response, String xml, String iscond,
									 String dictcode, String columnCode, String datatype, String editorcode,
									 String naturalkey,boolean configmodeflag){
		// The request and response objects are not passed on. Only the eight bound values reach
		// the service, in the order they are declared.
		return sqlEditorShowMultiBranchEditorService.saveGraphConvert(xml,iscond,dictcode,columnCode,datatype,editorcode,naturalkey,configmodeflag);
	}

}
