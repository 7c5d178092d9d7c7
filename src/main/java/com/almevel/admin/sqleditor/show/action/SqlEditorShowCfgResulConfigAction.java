/*
 * REST endpoints for the configuration results of SQL editors: paged listing, viewing, saving,
 * deleting and recovering entries, checking that a code is unique, and listing editors by type.
 * The class-level mapping restricts every handler to POST. Most handlers pass the request to the
 * configuration result service and return its result. isNotExist instead writes the service's
 * message through sendData, and getDetail returns a blank model when no configcode is given.
 */
package com.almevel.admin.sqleditor.show.action;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel;
import com.almevel.admin.sqleditor.show.service.SqlEditorShowCfgResulConfigService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;
import com.almevel.common.util.StringUtil;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 配置结果
 *
 */
@Tag(name = "SqlEditorShowCfgResulConfigAction", description = "配置结果")
@RestController
@RequestMapping(value = "/admin/sqleditor/show/cfgResulConfig", method = RequestMethod.POST)
public class SqlEditorShowCfgResulConfigAction extends BaseAction {

	/**
	 * Service that performs every lookup and write behind these endpoints.
	 */
	@Autowired
	private SqlEditorShowCfgResulConfigService sqlEditorShowCfgResulConfigService;

	/**
	* @return void
	* @discription 判断配置结果代码是否重复
	 * @param: model model
	 * @param: response response
	 */
	@RequestMapping("/isNotExist")
	public void isNotExist(SysSqlEditInsCfgResultModel model, HttpServletResponse response) {
		// The model is bound from request parameters, not from a JSON body, unlike most handlers
		// here.
		String message= sqlEditorShowCfgResulConfigService.validCfgResultCode(model);
		// The message text from the service is written straight to the response instead of being
		// returned.
		sendData(response, message);

	}

	/**
	* @return com.almevel.common.base.TableData<com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel>
	* @discription 规则列表查询
	 * @param: model model
	 * @param: response response
	 */
	@RequestMapping("/getDataList")
    @Operation(summary = "规则列表查询",
			description = "规则列表查询 参数:edittype、editorcode、configname、configcode")
    @ApiResponse(description = "规则列表查询")
	public TableData<SysSqlEditInsCfgResultModel> getDataList(@RequestBody SysSqlEditInsCfgResultModel model, HttpServletResponse response) {
		// The filter fields (edittype, editorcode, configname, configcode) come from the JSON
		// body; the result is a TableData page.
		return sqlEditorShowCfgResulConfigService.queryPageInfo(model);
	}

	/**
	* @return com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel
	* @discription 规则详情查看
	 * @param: model model
	 * @param: response response
	 */
	@RequestMapping("/getDetail")
    @Operation(summary = "规则详情查看",
			description = "规则详情查看 参数:configcode、editorcode")
    @ApiResponse(description = "规则详情查看")
	public SysSqlEditInsCfgResultModel getDetail(@RequestBody SysSqlEditInsCfgResultModel model, HttpServletResponse response) {
		SysSqlEditInsCfgResultModel detail = null;
		if (StringUtil.isEmpty(model.getConfigcode())) {
			//此处判断如果configcode为空，则为新增模式。新增模式下返回空
			detail = new SysSqlEditInsCfgResultModel();
		} else {
			// When a configcode is present, the stored record is loaded; the API description gives
			// configcode plus editorcode as its key.
			detail = sqlEditorShowCfgResulConfigService.queryOne(model);
		}
		
		return detail;
	}


	/**
	* @return void
	* @discription 规则页面保存
	 * @param: model model
	 * @param: response response
	 */
	@RequestMapping("/save")
	@Operation(summary = "规则页面保存", description = "规则页面保存")
	@ApiResponse(description = "规则页面保存")
	public void save(@RequestBody SysSqlEditInsCfgResultModel model, HttpServletResponse response) {
		// The whole JSON body goes to the service, and nothing is returned to the caller.
		sqlEditorShowCfgResulConfigService.save(model);
	}


	/**
	* @return void
	* @discription 删除规则
	 * @param: model model
	 * @param: response response
	 */
	@RequestMapping("/delete")
	@Operation(summary = "删除规则",
			description = "删除规则 参数:configcode、editorcode")
	@ApiResponse(description = "删除规则")
	public void delete(@RequestBody SysSqlEditInsCfgResultModel model, HttpServletResponse response) {
		// The API description says the body identifies the entry by configcode and editorcode.
		sqlEditorShowCfgResulConfigService.deleteInfo(model);
	}



	/**
	* @return java.util.List<com.almevel.admin.nounmanage.model.DictContent>
	* @discription 编辑器列表
	 * @param: edittype edittype
	 * @param: response response
	 */
	@RequestMapping("/getEditorInfo")
	@Operation(summary = "编辑器列表",
			description = "编辑器列表 参数:edittype", parameters = {@Parameter(name = "edittype", description = "编辑器类型", required = true)})
	@ApiResponse(description = "编辑器列表")
	public List<DictContent> getEditorInfo(String edittype, HttpServletResponse response) {
		// edittype is a request parameter, and the editors come back as dictionary content
		// entries.
		return sqlEditorShowCfgResulConfigService.queryEditorList(edittype);
	}


	/**
	* @return com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel
	* @discription 配置结果详情
	 * @param: model model
	 * @param: response response
	 */
	@RequestMapping("/showCfgResult")
	@Operation(summary = "配置结果详情", description = "配置结果详情 参数:configcode、editorcode")
	@ApiResponse(description = "配置结果详情")
	public SysSqlEditInsCfgResultModel showCfgResult(@RequestBody SysSqlEditInsCfgResultModel model, HttpServletResponse response) {
		// Unlike getDetail, there is no empty-configcode branch here, so the service lookup runs
		// for any input.
		return sqlEditorShowCfgResulConfigService.queryOne(model);
	}

	
	/**
	* @return void
	* @discription 恢复
	 * @param: model model
	 * @param: response response
	 */
	@RequestMapping("/recovery")
    @Operation(summary = "恢复",
			description = "恢复 参数:isstatus、configcode、editorcode")
    @ApiResponse(description = "恢复")
	public void recovery(@RequestBody SysSqlEditInsCfgResultModel model, HttpServletResponse response) {
		// The API description says isstatus is sent along with configcode and editorcode to
		// restore the entry.
		sqlEditorShowCfgResulConfigService.recovery(model);
	}






}
