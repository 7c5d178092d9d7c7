/*
 * Exposes message-notification configuration over POST endpoints under admin/messconfigmanage.
 * Listing, detail, existence check, save and delete all take SysMessConfigModel JSON bodies and
 * pass them straight to MessConfigService, while queryTemplate reads a template property through
 * AdminUtil. The controller holds no state of its own, and each return value is written as the
 * HTTP response body.
 */
package com.almevel.admin.messgsendmanage.action;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.messgsendmanage.model.SysMessConfigModel;
import com.almevel.admin.messgsendmanage.service.MessConfigService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * The class-level mapping allows only POST on every route here, so each handler, read-only ones
 * included, expects its parameters in the request body rather than the query string.
 */
@Tag(name = "MessConfigAction", description = "消息通知管理")
@RestController
@RequestMapping(value = "admin/messconfigmanage", method = RequestMethod.POST)
public class MessConfigAction extends BaseAction {

	/**
	 * Injected service that owns all persistence for message configs; the handlers add no logic
	 * beyond delegating to it.
	 */
	@Autowired
	private MessConfigService messconfigService;

	/**
	 * 查看消息配置列表
	 * 
	 * @param response
	 * @param request
	 * @param messconfig
	 * @return 当前查询列表
	 */
	@PostMapping("getDataList")
	@Operation(summary = "查看消息配置列表", description = "查看消息配置列表 参数:msgconfcode、msgconfname、msgsendtime、msgsendway")
	@ApiResponse(description = "查看消息配置列表")
	public TableData<SysMessConfigModel> getDataList(HttpServletResponse response, HttpServletRequest request, @RequestBody SysMessConfigModel messconfig) {
		// Paging fields and the filters named in the Operation description come from the body
		// model, which extends BasePageModel; the service builds the page that is returned as
		// TableData.
		return messconfigService.queryPage(messconfig);
	}

	/**
	 * 查看单个配置信息
	 * 
	 * @param response
	 * @param request
	 * @param messconfig
	 * @return 消息配置信息
	 */
	@PostMapping("getDetail")
	@Operation(summary = "查看单个配置信息", description = "查看单个配置信息 参数:msgconfcode")
	@ApiResponse(description = "查看单个配置信息")
	public SysMessConfigModel getDetail(HttpServletResponse response, HttpServletRequest request, @RequestBody SysMessConfigModel messconfig) {
		// Only msgconfcode needs to be set in the body to pick the config.
		return messconfigService.queryOne(messconfig);
	}

	/**
	 * 查询主键是否存在
	 * 
	 * @param messconfig
	 * @param response
	 */
	@PostMapping("isNotExist")
	@Operation(summary = "查询主键是否存在", description = "查询主键是否存在 参数:msgconfcode")
	@ApiResponse(description = "查询主键是否存在")
	public String isNotExist(@RequestBody SysMessConfigModel messconfig, HttpServletResponse response) {
		// The String result is whatever the service returns for the given msgconfcode, sent back
		// as the raw response body.
		return messconfigService.isNotExist(messconfig);
	}

	/**
	 * 保存消息配置信息
	 * 
	 * @param request
	 * @param response
	 * @param messconfig
	 */
	@PostMapping("save")
	@Operation(summary = "保存消息配置信息", description = "保存消息配置信息")
	@ApiResponse(description = "保存消息配置信息")
	public void save(HttpServletRequest request, HttpServletResponse response, @RequestBody SysMessConfigModel messconfig) {
		// Saving replaces any config with the same msgconfcode, because the service deletes by
		// that code before inserting.
		messconfigService.save(messconfig);
	}

	/**
	 * 删除消息配置
	 * 
	 * @param request
	 * @param response
	 * @param messconfig
	 */
	@PostMapping("delete")
	@Operation(summary = "删除消息配置", description = "删除消息配置 参数SysUserModel 中 只需要msgconfcode")
	@ApiResponse(description = "删除消息配置")
	public void delete(HttpServletRequest request, HttpServletResponse response, @RequestBody List<SysMessConfigModel> messconfig) {
		// Every config in the list is deleted by its msgconfcode; an empty list deletes nothing.
		for (SysMessConfigModel config : messconfig) {
			messconfigService.delete(config);
		}
	}
	/**
	 * 查询模板内容
	 * 
	 * @param request
	 * @param response
	 * @param params
	 *            包含"item"与"value"
	 * @return 模板内容
	 */
	@PostMapping("queryTemplate")
	@Operation(summary = "查询模板内容", description = "查询模板内容")
	@ApiResponse(description = "查询模板内容")
	public String queryTemplate( HttpServletRequest request, HttpServletResponse response, @RequestBody Map<String, String> params) {
		// Both keys are read with Map.get, so a missing "item" or "value" reaches AdminUtil as
		// null.
		return AdminUtil.queryParamProp(params.get("item"), params.get("value"));
	}
}
