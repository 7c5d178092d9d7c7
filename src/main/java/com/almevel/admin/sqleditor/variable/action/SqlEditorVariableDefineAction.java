/*
 * Serves a POST-only REST endpoint that returns one page of editor variable definitions. The
 * request body carries the filter fields and the paging fields inherited from BasePageModel. The
 * body is handed straight to the service, whose inherited queryPage runs through the variable
 * mapper.
 */
package com.almevel.admin.sqleditor.variable.action;

import com.almevel.admin.sqleditor.variable.model.SysSqleditDefVariableModel;
import com.almevel.admin.sqleditor.variable.service.SqlEditorVariableDefineService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "SqlEditorVariableDefineAction", description = "编辑器变量定义")
@RestController
@RequestMapping(value = "admin/sqleditor/variable/define", method = RequestMethod.POST)
public class SqlEditorVariableDefineAction extends BaseAction {

    @Autowired
    private SqlEditorVariableDefineService sqlEditorVariableDefineService;

    /**
     * The class-level mapping fixes the method to POST, so this path accepts no other method.
     */
    @RequestMapping("/getDataList")
    @Operation(summary="查询编辑器变量列表", description="查询编辑器变量列表 参数:editortype、varcode、varname")
    @ApiResponse(description="查询编辑器变量列表")
    public TableData<SysSqleditDefVariableModel> getDataList(@RequestBody SysSqleditDefVariableModel bean, HttpServletResponse response) {
        // The body object is the query filter and the paging holder at once.
        return sqlEditorVariableDefineService.queryPage(bean);
    }

}
