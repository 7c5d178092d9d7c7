/*
 * Serves the SQL editor's data operation definitions over HTTP: init renders the definition page,
 * and the other routes list, save and name-check definitions through
 * SqlEditorOperateDefineService. The class-level mapping limits every route under
 * /admin/sqleditor/operate/define to POST.
 */
package com.almevel.admin.sqleditor.operate.action;

import com.almevel.admin.sqleditor.operate.model.SysSqlEditDefOperateModel;
import com.almevel.admin.sqleditor.operate.service.SqlEditorOperateDefineService;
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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@Tag(name = "SqlEditorOperateDefineAction", description = "SQL编辑器")
@RestController
@RequestMapping(value = "/admin/sqleditor/operate/define", method = RequestMethod.POST)
public class SqlEditorOperateDefineAction extends BaseAction {

    @Autowired
    private SqlEditorOperateDefineService sqlEditorOperateDefineService;
    /**
     * View prefix for forward; init resolves it to admin/sqleditor/operate/define with an empty
     * model.
     */
    String path = "admin/sqleditor/operate/";

    @RequestMapping("init")
    public ModelAndView init(HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> context = new HashMap<>();
        return forward(path + "define", context);
    }

    @Operation(summary = "获取数据操作定义列表", description = "参数无")
    @ApiResponse(description = "数据操作定义列表")
    @RequestMapping("/getOperateDefineList")
    public List<SysSqlEditDefOperateModel> getOperateDefineList(HttpServletResponse response,
                                                                HttpServletRequest request) {
        // Passes no criteria object, so the service and mapper's handling of null decides which
        // definitions come back.
        return sqlEditorOperateDefineService.queryList(null);
    }

    @Operation(summary = "保存数据操作定义", description = "保存数据操作定义")
    @RequestMapping("/saveOperateDefineList")
    public void saveOperateDefineList(@RequestBody List<SysSqlEditDefOperateModel> list, HttpServletResponse response,
                                      HttpServletRequest request) {
        // The whole request list goes to the service in one call, and this route returns no body.
        sqlEditorOperateDefineService.save(list);
    }

    @Operation(summary = "验证操作名称是否与编辑器变量重复", description = "参数opername", parameters = {
            @Parameter(name = "opername", description = "主键", required = true)})
    @RequestMapping("/vailOperName")
    public boolean vailOperName(@RequestParam("opername") String opername, HttpServletResponse response,
                                HttpServletRequest request) {
        // The service answers with a string, and only the exact text true maps to true; any other
        // value gives false.
        return sqlEditorOperateDefineService.isNotExistOperName(opername).equals("true");
    }
}
