/*
 * POST endpoints for the direct SQL editor: loading an editor's SQL configuration, checking SQL
 * and saving it. getDetail turns the map returned by the service into a result model and adds two
 * more service lookups. checkAnalresult turns any service exception into its message text, and
 * saveAnalresult passes everything to the service.
 */
package com.almevel.admin.sqleditor.show.action;

import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel;
import com.almevel.admin.sqleditor.show.service.SqlEditorShowDirectSqlEditorService;
import com.almevel.common.base.BaseAction;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * SQL编辑器
 *
 */
@Tag(name = "SqlEditorShowDirectSqlEditorAction", description = "SQL编辑器")
@RestController
@RequestMapping(value = "/admin/sqleditor/show/ShowDirectSqlEditor", method = RequestMethod.POST)

public class SqlEditorShowDirectSqlEditorAction extends BaseAction {
    String path = "admin/sqleditor/show/";

    /**
     * Service behind all three handlers; getDetail also uses it for the variable and message
     * lookups.
     */
    @Autowired
    private SqlEditorShowDirectSqlEditorService sqlEditorShowDirectSqlEditorService;

    /**
    * @return com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel
    * @discription 获取详情
     * @param: editorcode editorcode
     * @param: naturalkey naturalkey
     * @param: request request
     * @param: response response
     */
    @Operation(summary = "获取详情", description = "参数editorcode、naturalkey",
        parameters = {@Parameter(name = "editorcode", description = "编辑器代码", required = true),
        @Parameter(name = "naturalkey", description = "业务主键", required = true)})
    @ApiResponse(description = "详情")
    @RequestMapping("/getDetail")
    public SysSqlEditInsCfgResultModel getDetail(String editorcode, String naturalkey, HttpServletRequest request, HttpServletResponse response) {
        // The service result must not be null.
        Map<String, Object> context = sqlEditorShowDirectSqlEditorService.getInit(editorcode, naturalkey);
        SysSqlEditInsCfgResultModel md = new SysSqlEditInsCfgResultModel();
        // targetList is copied only when present, so a missing key leaves tlist unset.
        if(context.get("targetList")!=null) {
            md.setTlist((List)context.get("targetList"));
        }
        // String.valueOf turns a missing iscond into the text "null" rather than null.
        md.setIscond(String.valueOf(context.get("iscond")));
        // These casts throw ClassCastException if the map holds a non-String under edittype or
        // SQL.
        md.setEdittype((String)context.get("edittype"));
        // The SQL text is stored as analresult, the same field named in checkAnalresult's API
        // description.
        md.setAnalresult((String)context.get("SQL"));
        md.setEditorcode(editorcode);
        md.setNaturalkey(naturalkey);
        // Two more service calls per request fill in the variable display text and the message
        // shown for this editor.
        String showVariable =  sqlEditorShowDirectSqlEditorService.showsqlEditorVariable(editorcode);
        md.setShowVariable(showVariable);
        String showMessage = sqlEditorShowDirectSqlEditorService.queryShowMessage(editorcode);
        md.setShowmassage(showMessage);
        return md;

    }



    /**
    * @return java.lang.String
    * @discription 对sql进行校验
     * @param: model model
     * @param: request request
     * @param: response response
     */
    @Operation(summary = "对sql进行校验", description = "参数:edittype、iscond、tlist、analresult")
    @ApiResponse(description = "成功信息")
    @RequestMapping("/checkAnalresult")
    public String checkAnalresult(@RequestBody SysSqlEditInsCfgResultModel model, HttpServletRequest request, HttpServletResponse response) {
        // Any exception from the check is caught here, not only business errors.
        try {
            sqlEditorShowDirectSqlEditorService.checkAnalresult(model);
        }catch (Exception e) {
            // The error message becomes the response body, and it may be null for an exception
            // without a message.
            return e.getMessage();
        }
        // Reached only when the check throws nothing.
        return "success";
    }




    /**
    * @return void
    * @discription 保存sql
     * @param: model model
     * @param: request request
     * @param: response response
     */
    @Operation(summary = "保存sql", description = "保存sql")
    @RequestMapping("/saveAnalresult")
    @ApiResponse(description = "保存sql")
    public void saveAnalresult(@RequestBody SysSqlEditInsCfgResultModel model, HttpServletRequest request, HttpServletResponse response) {
        // Saves the SQL from the body without running checkAnalresult again here.
        sqlEditorShowDirectSqlEditorService.saveFormulaForSQL(model);
    }


}
