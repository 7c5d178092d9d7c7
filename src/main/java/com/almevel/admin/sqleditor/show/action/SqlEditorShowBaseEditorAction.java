/*
 * REST endpoints under /admin/sqleditor/show/baseEditor that drive the base editor page: its
 * initial configuration, the table-and-field tree, function lists, dictionaries, saving the
 * configuration and producing XML output. Each handler passes the request to the base editor
 * service and returns its result as the response body. saveInfo differs by wrapping the generated
 * SQL text in a map, and getXmlFile by building a model from request parameters first. Plain
 * String parameters are bound by name from request parameters, not from a JSON body.
 */
package com.almevel.admin.sqleditor.show.action;

import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.sqleditor.operate.model.SysSqlEditDefOperateModel;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel;
import com.almevel.admin.sqleditor.show.service.SqlEditorShowBaseEditorService;
import com.almevel.common.base.BaseAction;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 基础编辑器
 *
 */
@Tag(name = "SqlEditorShowDirectSqlEditorAction", description = "SQL编辑器")
@RestController
@RequestMapping("/admin/sqleditor/show/baseEditor")
public class SqlEditorShowBaseEditorAction extends BaseAction {

	/**
	 * Single service that holds all the logic; this controller keeps no state of its own.
	 */
	@Autowired
	private SqlEditorShowBaseEditorService sqlEditorShowBaseEditorService;

	/**
	* @return com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel
	* @discription 页面初始化、构建编辑器
	 * @param: editorcode editorcode
	 * @param: naturalkey naturalkey
	 * @param: response response
	 */
	@PostMapping("/getInitCfg")
    @Operation(summary = "编辑器页面初始化", description = "参数:editorcode、naturalkey",
		parameters = {@Parameter(name = "editorcode", description = "编辑器代码", required = true),
		@Parameter(name = "naturalkey", description = "业务主键", required = true)})
    @ApiResponse(description = "编辑器页面初始化")
	public SysSqlEditInsCfgResultModel getInitCfg(String editorcode, String naturalkey, HttpServletResponse response) {
		// Both values arrive as request parameters, and the service builds the editor
		// configuration that is returned as the body.
		return sqlEditorShowBaseEditorService.getInitCfg(editorcode,naturalkey);
	}

	/**
	* @return java.util.List<com.almevel.admin.nounmanage.model.DictTree>
	* @discription 基础编辑器:分类关联页面初始化
	 * @param: editorcode editorcode
	 * @param: response response
	 */
	@PostMapping("/queryTabAndFiledList")
	@Operation(summary = "分类关联关系页面初始化", description = "参数:editorcode",
			parameters = {@Parameter(name = "editorcode", description = "编辑器代码", required = true)})
    @ApiResponse(description = "分类关联关系页面初始化")
	public List<DictTree> queryTabAndFieldList(String editorcode, HttpServletResponse response) {
		// Returns the table and field tree for the editor's category relation view.
		return sqlEditorShowBaseEditorService.queryTabAndFieldList(editorcode);
	}

	/**
	* @return java.util.Map<java.lang.String,java.lang.Object>
	* @discription 保存信息
	 * @param: model model
	 * @param: response response
	 */
	@Operation(summary = "保存信息", description = "保存信息")
	@PostMapping("/saveInfo")
    @ApiResponse(description = "保存信息")
	public Map<String,Object> saveInfo(@RequestBody SysSqlEditInsCfgResultModel model, HttpServletResponse response) {
		// The service saves the model and returns SQL text, which goes back as {"sqlStr": ...} so
		// the client reads it by key.
		String sqlStr =sqlEditorShowBaseEditorService.saveInfo(model);
		Map<String,Object> context = new HashMap<>();
		context.put("sqlStr", sqlStr);
		return context;
	}



	/**
	* @return java.util.List<com.almevel.admin.sqleditor.operate.model.SysSqlEditDefOperateModel>
	* @discription 查询函数信息
	 * @param: datatype datatype
	 * @param: response response
	 */
	@PostMapping("/queryFunction")
    @Operation(summary = "查询函数信息", description = "查询函数信息 参数:datatype",
			parameters = {@Parameter(name = "datatype", description = "数据类型", required = true)})
    @ApiResponse(description = "保存信息")
	public List<SysSqlEditDefOperateModel> queryFunction(String datatype, HttpServletResponse response) {
		// The second argument is fixed to "attribute"; only datatype comes from the caller.
		return sqlEditorShowBaseEditorService.queryFunction(datatype, "attribute");
	}




	/**
	* @return java.util.Map<java.lang.String,java.util.List<com.almevel.admin.sqleditor.operate.model.SysSqlEditDefOperateModel>>
	* @discription 查询函数信息
	 * @param: response response
	 */
	@Operation(summary = "查询函数信息", description = "查询函数信息:无参数")
	@ApiResponse(description = "查询函数信息")
	@PostMapping("/queryFunctionAll")
	public Map<String, List<SysSqlEditDefOperateModel>> queryFunctionAll(HttpServletResponse response) {
		// Uses the same fixed "attribute" argument as queryFunction but takes no datatype; the
		// service returns lists grouped under string keys.
		return sqlEditorShowBaseEditorService.queryFunctionAll("attribute");
	}




	/**
	* @return java.util.Map<java.lang.String,java.util.List<com.almevel.admin.nounmanage.model.DictTree>>
	* @discription 查询函数信息
	 * @param: editorcode editorcode
	 * @param: response response
	 */
	@Operation(summary = "查询函数信息", description = "查询函数信息 参数:editorcode",
			parameters = {@Parameter(name = "editorcode", description = "编辑器代码", required = true)})
    @ApiResponse(description = "查询函数信息")
	@PostMapping("/getDictList")
	public Map<String, List<DictTree>> getDictList(String editorcode, HttpServletResponse response) {
		// Returns the dictionary trees of the editor's source fields, keyed by dictionary code.
		return sqlEditorShowBaseEditorService.getDictList(editorcode);
	}




	/**
	* @return void
	* @discription 生成SQL文件
	 * @param: parammap parammap
	 * @param: request request
	 * @param: response response
	 */
	@PostMapping("/getFilepath")
    @Operation(summary = "生成SQL文件",
			description = "生成SQL文件 参数:savexml、editorcode、naturalkey")
	@ApiResponse(description = "生成SQL文件")
	public void getFilepath(@RequestBody Map<String,String> parammap, HttpServletRequest request, HttpServletResponse response) {
			// Overloads the model-based getFilepath below. This variant passes the raw JSON map to
			// the service; the API description names its keys as savexml, editorcode and
			// naturalkey.
			sqlEditorShowBaseEditorService.writeXmlFile(parammap);
	}



	/**
	* @return void
	* @discription 生成SQL编辑器xml文件
	 * @param: model model
	 * @param: request request
	 * @param: response response
	 */
	@PostMapping("/getFilepathModal")
    @Operation(summary = "生成SQL编辑器xml文件",
			description = "生成SQL编辑器xml文件 参数:savexml、editorcode、naturalkey")
	@ApiResponse(description = "生成SQL编辑器xml文件")
	public void getFilepath(@RequestBody SysSqlEditInsCfgResultModel model, HttpServletRequest request, HttpServletResponse response) {
		// Calls the same service method name as the map variant, but passes the full configuration
		// model from the JSON body.
		sqlEditorShowBaseEditorService.writeXmlFile(model);
	}

	/**
	* @return void
	* @discription 生成xml文件
	 * @param: editorcode editorcode
	 * @param: naturalkey naturalkey
	 * @param: request request
	 * @param: response response
	 */
	@RequestMapping("/getXmlFile")
	@Operation(summary = "生成xml文件", description = "生成xml文件 参数:editorcode、naturalkey")
	@ApiResponse(description = "生成xml文件")
	public void getXmlFile(@RequestParam("editorcode") String editorcode,@RequestParam("naturalkey") String naturalkey, HttpServletRequest request, HttpServletResponse response){
		// The new model carries only editorcode and naturalkey; every other field is left unset.
		SysSqlEditInsCfgResultModel model = new SysSqlEditInsCfgResultModel();
		model.setEditorcode(editorcode);
		model.setNaturalkey(naturalkey);
		// The response is handed to the service, which produces the output, so the handler returns
		// nothing. Because no method is set, this mapping matches any HTTP method.
		sqlEditorShowBaseEditorService.getXmlFile(response, model);
	}
}
