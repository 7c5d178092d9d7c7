/*
 * REST endpoints for defining import templates. All of them accept POST only, because the
 * class-level mapping sets the method and no handler overrides it. Each handler binds a JSON body
 * and delegates to ImpmtypeConfigService, except template export, which goes to
 * ImportAndAuditService and writes into the response. Two handlers return early without calling
 * the service: detail returns an empty model when mtype is blank, and the column list returns an
 * empty list when flag is blank. List results go out as TableData, built by the service for the
 * paged list and by genTableData for the others.
 */
package com.almevel.admin.excelmanage.action;

import com.almevel.admin.excelmanage.model.DataAndList;
import com.almevel.admin.excelmanage.model.ImpRecordModel;
import com.almevel.admin.excelmanage.model.ImpSqlConfigModel;
import com.almevel.admin.excelmanage.model.ImpmTypeConfigModel;
import com.almevel.admin.excelmanage.model.ImportColumnConfigModel;
import com.almevel.admin.excelmanage.service.ImpmtypeConfigService;
import com.almevel.admin.excelmanage.service.ImportAndAuditService;
import com.almevel.common.annotation.Auth;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;
import com.almevel.common.util.StringUtil;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 模板定义Api
 *
 */
@Tag(name = "impmtypeConfigAction", description = "数据模板定义")
@RestController
@RequestMapping(value ="/admin/excelmanage/impmtype", method = { RequestMethod.POST })
public class ImpmtypeConfigAction extends BaseAction{
	@Autowired
	private ImpmtypeConfigService impmtypeconfigService;
	@Autowired
	private ImportAndAuditService importAndAuditService;
	
	@Operation(summary = "查询模板定义列表", description = "参数 mtype、mtypename")
    @ApiResponse(description = "模板列表")
    @RequestMapping("getDataList")
	public TableData<ImpmTypeConfigModel> getDataList(@RequestBody ImpmTypeConfigModel rptC,
			HttpServletResponse response, HttpServletRequest request) {
        // Paging and the TableData wrapper come from the service here, unlike the other list
        // handlers, which wrap their result through genTableData.
        return impmtypeconfigService.queryPageinfo(rptC);
	}
	
	@Auth(verifyURL=false)
    @Operation(summary = "获取模板定义详情", description = "参数 mtype")
    @ApiResponse(description = "模板详情")
    @RequestMapping("getDetail")
	public ImpmTypeConfigModel getDetail(@RequestBody ImpmTypeConfigModel model,
			HttpServletResponse response, HttpServletRequest request) {
		ImpmTypeConfigModel result = null;
		// With no mtype there is nothing to look up, so a new empty model is returned and the
		// service is not called; this branch never returns null.
		if(StringUtil.isEmpty(model.getMtype())) {
			result = new ImpmTypeConfigModel();
		}else {
			result = impmtypeconfigService.queryOneInfo(model);
		}
		 return result ;
	}
	
    @Operation(summary = "获取数据补录模板详情", description = "参数 id、mtype、sundataEditType、flag")
    @ApiResponse(description = "补录模板详情")
    @RequestMapping("getImportColunnConfigList")
	public TableData getImportColunnConfigList(@RequestBody ImportColumnConfigModel model,HttpServletRequest request,
			HttpServletResponse response) {
		List<ImportColumnConfigModel> data = null;
		// The check is on flag, not on mtype or id: a body with mtype set but flag blank still
		// yields zero rows.
		if(StringUtil.isEmpty(model.getFlag())) {
			data = new ArrayList<ImportColumnConfigModel>();
		}else {
			data = impmtypeconfigService.queryListInfo(model);
		}
		// The empty list from the blank-flag branch goes through the same wrapping as a query
		// result, so the response has the same shape either way.
		return genTableData(data) ;
	}
    
    @Operation(summary = "保存模板信息", description = "保存模板信息 ")
    @RequestMapping("save")
	public void save(@RequestBody DataAndList model,HttpServletRequest request,
			HttpServletResponse response) {
		impmtypeconfigService.save(model) ;
	}
    
    // The path segment is "Release" with a capital R; Spring matches paths case-sensitively by
    // default, so clients must send that exact case.
    @Operation(summary = "发布", description = "发布")
    @RequestMapping("Release")
    public void Release(@RequestBody ImpmTypeConfigModel model,HttpServletRequest request,
			HttpServletResponse response) {
    	impmtypeconfigService.release(model);
    }
    
    // This path and isNotExist begin with a slash and the others do not; Spring joins both forms
    // to the class prefix the same way.
    @Operation(summary = "删除模板信息", description = "参数 mtype")
    @RequestMapping("/delete")
	public void delete(@RequestBody ImpmTypeConfigModel model,HttpServletResponse response) {
    	impmtypeconfigService.deleteInfo(model);
    }
    
    @Operation(summary = "模板代码唯一校验", description = "参数 mtype")
    @ApiResponse(description = "true代表不存在，否则返回模板代码已存在")
    @RequestMapping("/isNotExist")
	public String isNotExist(@RequestBody ImpmTypeConfigModel model,HttpServletResponse response) {
    	// The service string is sent as the response body unchanged, because a RestController
    	// writes return values directly.
    	return impmtypeconfigService.validmtype(model);
    }
    
    // Reads mType from an ImpRecordModel body, unlike the other template handlers here. It passes
    // the raw response to ImportAndAuditService, which writes the output, and returns nothing
    // itself.
    @Operation(summary = "导出模板", description = "参数 mType")
    @RequestMapping("importExcelModel")
	public void importExcelModel(HttpServletResponse response,@RequestBody ImpRecordModel model) {
    	importAndAuditService.importExcelModel( response, model.getmType());
	}
    
    @Operation(summary = "获取转换配置数据列表", description = "参数 mtype")
    @ApiResponse(description = "转换配置数据列表")
    @RequestMapping("getImpSqlConfigList")
	public TableData<ImpSqlConfigModel> getImpSqlConfigList(@RequestBody ImpSqlConfigModel impSqlConfigModel) {
    	return genTableData(impmtypeconfigService.getImpSqlConfigList(impSqlConfigModel));
    }
    
    // The body is a JSON array bound to a list and saved in a single service call; an empty array
    // reaches the service as an empty list.
    @Operation(summary = "保存转换配置数据列表", description = "保存转换配置数据列表")
    @RequestMapping("saveImpSqlConfigList")
	public void saveImpSqlConfigList(@RequestBody List<ImpSqlConfigModel> impSqlConfigModelList) {
    	impmtypeconfigService.saveImpSqlConfigList(impSqlConfigModelList);
    }

}
