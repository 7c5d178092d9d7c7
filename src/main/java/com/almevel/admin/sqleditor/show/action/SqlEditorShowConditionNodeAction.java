/*
 * POST endpoints for the condition node editor: initial configuration, formula checking, the table
 * and field tree, and function lists. init returns its model as the body and getCheckFormula
 * returns nothing. The two later handlers write their results through sendData and are tagged with
 * @SysLog.
 */
package com.almevel.admin.sqleditor.show.action;

import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel;
import com.almevel.admin.sqleditor.show.service.SqlEditorShowConditionNodeService;
import com.almevel.common.annotation.SysLog;
import com.almevel.common.base.BaseAction;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "SqlEditorShowConditionNodeAction", description = "条件节点")
@RestController
@RequestMapping(value = "/admin/sqleditor/show/conditionNode", method = RequestMethod.POST)
public class SqlEditorShowConditionNodeAction extends BaseAction {
    /**
     * Package-private field; all four handlers pass their work to this service.
     */
    @Autowired
    SqlEditorShowConditionNodeService sqlEditorShowConditionNodeService;

    /**
    * @return com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel
    * @discription 条件节点配置初始化
     * @param: editorcode editorcode
     * @param: response response
     */
    @RequestMapping("/getConditionNodeInit")
    @Operation(summary = "条件节点配置初始化",
            description = "条件节点配置初始化 参数:editorcode", parameters = {@Parameter(name = "editorcode", description = "编辑器代码", required = true)})
    @ApiResponse(description = "条件节点配置初始化")
    public SysSqlEditInsCfgResultModel init(String editorcode, HttpServletResponse response) {
        // editorcode comes from a request parameter, and the returned model becomes the JSON body.
        return sqlEditorShowConditionNodeService.getInit(editorcode);
    }

    /**
     * @return void
     * @discription 条件节点配置
     * @param: response
     * @param: model
     */
    @RequestMapping("/getCheckFormula")
    @Operation(summary = "条件节点配置",
            description = "条件节点配置 参数:editorcode、lineCondition、eEdittype")
    @ApiResponse(description = "条件节点配置")
    public void getCheckFormula(HttpServletResponse response, @RequestBody SysSqlEditInsCfgResultModel model) {
        // The handler returns nothing, so no result of the check is sent back from here.
        sqlEditorShowConditionNodeService.getCheckFormula(model);
    }
    /**
     * @discription 分类关联关系页面初始化
     * @return void
     */
    @RequestMapping("/queryTabAndFiledList")
    @SysLog(funcName = "分类关联关系页面初始化")
    public void queryTabAndFieldList(String editorcode,HttpServletResponse response){
        // The result is written through sendData rather than returned, unlike the base editor's
        // endpoint on the same path.
        sendData(response, sqlEditorShowConditionNodeService.queryTabAndFieldList(editorcode));
    }

    /**
     * @discription 按分类获取操作相关信息
     * @return void
     */
    @RequestMapping("/queryFunction")
    @SysLog(funcName = "查询函数信息")
    public void queryFunction(String datatype,HttpServletResponse response){
        // As in the base editor, the second argument is fixed to "attribute".
        sendData(response, sqlEditorShowConditionNodeService.queryFunction(datatype, "attribute"));
    }
}
