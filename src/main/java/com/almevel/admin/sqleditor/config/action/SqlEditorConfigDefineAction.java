/*
 * Spring REST controller that maps each editor-definition request under
 * /admin/sqleditor/config/define to a service call and returns the result as JSON. Every handler
 * but one forwards to SqlEditorConfigDefineService. queryDataClassList alone uses
 * SqlEditorDataClassBaseInfoService and wraps its list with genTableData inherited from
 * BaseAction. getDetail is the only handler that chains calls: it loads the editor row, then its
 * source data class codes, then their names. Handlers read either a JSON body bound through
 * @RequestBody or plain request parameters, as getDefTargetList, isNotExist and vailEditorName do.
 */
package com.almevel.admin.sqleditor.config.action;

import com.almevel.admin.sqleditor.config.model.DetailAndList;
import com.almevel.admin.sqleditor.config.model.SysSqlEditDefEditorModel;
import com.almevel.admin.sqleditor.config.model.SysSqlEditDefTargetModel;
import com.almevel.admin.sqleditor.config.service.SqlEditorConfigDefineService;
import com.almevel.admin.sqleditor.dataclass.service.SqlEditorDataClassBaseInfoService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * The method-level mappings below set no method of their own, so they inherit the class-level POST
 * restriction and every endpoint rejects GET.
 */
@Tag(name = "SqlEditorConfigDefineAction", description = "编辑器定义")
@RestController
@RequestMapping(value = "/admin/sqleditor/config/define", 
					method = RequestMethod.POST
		)
public class SqlEditorConfigDefineAction extends BaseAction{
	@Autowired
	private SqlEditorConfigDefineService sqlEditorConfigDefineService;
	@Autowired
	private SqlEditorDataClassBaseInfoService sqlEditorDataClassBaseInfoService;
	
	
	@RequestMapping("getDataList")
	@Operation(summary= "获取编辑器列表",description="获取编辑器列表 参数:editortype、editorcode、editorname")
	@ApiResponse(description="获取编辑器列表")
	public TableData<SysSqlEditDefEditorModel> getDataList(@RequestBody SysSqlEditDefEditorModel model ,HttpServletResponse response,HttpServletRequest request){		
		// The body serves both as the filter and, through BasePageModel, as the page request, so
		// one object drives the paged query.
		return this.sqlEditorConfigDefineService.queryPage(model);
	}
	
	/**
	 * The leading slash differs from the other mappings, but Spring resolves the same combined
	 * path either way.
	 */
	@RequestMapping("/delete")	
	@Operation(summary = "编辑器删除",description="编辑器删除 参数:editorcode")
	@ApiResponse(description="编辑器删除")
	public void delete(@RequestBody List<SysSqlEditDefEditorModel> beanList, 
			HttpServletResponse response) {
		// The whole list goes to the service in one call. Because the method is void, the endpoint
		// answers with an empty body unless the service throws.
		this.sqlEditorConfigDefineService.delete(beanList);
	}
	@RequestMapping("queryDataClassList")
	@Operation(summary= "查看数据分类列表不分页",description="查看数据分类列表不分页 无参数")
	@ApiResponse(description="查看数据分类列表不分页")
	public TableData queryDataClassList(HttpServletResponse response,HttpServletRequest request){
		// queryList receives null instead of a filter model, and genTableData reshapes the plain
		// list into TableData without paging.
		return  genTableData(this.sqlEditorDataClassBaseInfoService.queryList(null));
	}
	
	
	@RequestMapping("getDetail")
	@Operation(summary= "查询编辑器详细信息",description="查询编辑器详细信息 参数:editorcode")
	@ApiResponse(description="查询编辑器详细信息")
	public SysSqlEditDefEditorModel  getDetail(@RequestBody SysSqlEditDefEditorModel model,
			HttpServletResponse response,HttpServletRequest request){

		// The result is used without a null check, so editorcode must match a stored editor for
		// the setters that follow to run.
		SysSqlEditDefEditorModel data =	this.sqlEditorConfigDefineService.queryOne(model);
		List<String>datasource=this.sqlEditorConfigDefineService.queryDataClassCode(model.getEditorcode());
		data.setDatasource(datasource);
		// Names are fetched only for a non-empty code list. With codes A and B the second query
		// returns two names; an empty list skips that query, and datasourcename keeps whatever
		// queryOne set.
		if(datasource!=null && datasource.size()>0){
			List<String> datasourcename =this.sqlEditorConfigDefineService.queryDataClassName(datasource);
			data.setDatasourcename(datasourcename);
		}
		return data;
	}
	
	@RequestMapping("getDefTargetList")
	@Operation(summary= "获取字段信息列表",description="获取字段信息列表 参数:dataclasscode、editorcode",parameters = {
			@Parameter(name = "dataclasscode", description = "数据分类代码", required = true),
			@Parameter(name = "editorcode", description = "编辑器代码", required = true),
	})
	@ApiResponse(description="获取字段信息列表")
	public List<SysSqlEditDefTargetModel> getDefTargetList(String dataclasscode,String editorcode,HttpServletRequest request,HttpServletResponse response){
		// The two request parameters are packed into a probe model because the service query takes
		// a single model.
		SysSqlEditDefTargetModel sysSqlEditDefTargetModel=new SysSqlEditDefTargetModel();
		sysSqlEditDefTargetModel.setDataclasscode(dataclasscode);
		sysSqlEditDefTargetModel.setEditorcode(editorcode);
		return this.sqlEditorConfigDefineService.queryChangeDefTargetList(sysSqlEditDefTargetModel);
	}
	
	@RequestMapping("saveDetail")
	@Operation(summary= "编辑器保存",description="编辑器保存")
	@ApiResponse(description="编辑器保存")
	public void saveDetail(@RequestBody DetailAndList model,HttpServletRequest request,HttpServletResponse response){		
		// DetailAndList carries the editor header and its target field rows, so both reach the
		// service in a single save call.
		this.sqlEditorConfigDefineService.saveSqlEditDefEditor(model);
	}

	@RequestMapping("isNotExist")
	@Operation(summary= "编辑器代码是否已存在",description="编辑器代码是否已存在 参数:editorcode",parameters = {
			@Parameter(name = "editorcode", description = "编辑器代码", required = true),
	})
	@ApiResponse(description="编辑器代码是否已存在")
	public String isNotExist(String editorcode,HttpServletResponse response,HttpServletRequest request){		
		return this.sqlEditorConfigDefineService.isNotExist(editorcode);
	}

	@RequestMapping("vailEditorName")
	@Operation(summary= "编辑器名称是否已存在",description="编辑器名称是否已存在 参数:editorname、editorcode",parameters = {
			@Parameter(name = "editorname", description = "编辑器名称", required = true),
			@Parameter(name = "editorcode", description = "编辑器代码", required = true),
	})
	@ApiResponse(description="编辑器名称是否已存在")
	public String vailEditorName(String editorname,String editorcode,HttpServletResponse response,HttpServletRequest request){
		return this.sqlEditorConfigDefineService.isNotExistEditorName(editorname,editorcode);
	}

}
