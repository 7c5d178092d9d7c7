/*
 * Spring REST controller that exposes the data-classification admin endpoints: definitions, their
 * fields and their relations. Most handlers pass the request body or parameters straight to one of
 * three injected services and return the result unchanged. Two handlers do more: getDataList picks
 * a MySQL-specific paging query from the configured database type, and vailDataClassName turns the
 * service's string answer into a boolean. No state is kept between calls apart from the injected
 * services.
 */
package com.almevel.admin.sqleditor.dataclass.action;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.sqleditor.dataclass.model.SysSqlEditDefDataClassFieldModel;
import com.almevel.admin.sqleditor.dataclass.model.SysSqlEditDefDataClassModel;
import com.almevel.admin.sqleditor.dataclass.model.SysSqlEditDefDataClassRequestModel;
import com.almevel.admin.sqleditor.dataclass.model.SysSqleditDefDataClassRelModel;
import com.almevel.admin.sqleditor.dataclass.service.SqlEditorDataClassBaseInfoService;
import com.almevel.admin.sqleditor.dataclass.service.SqlEditorDataClassFieldService;
import com.almevel.admin.sqleditor.dataclass.service.SqlEditorDataClassRelationService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;
import com.almevel.common.util.SystemUtil;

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
 * The class-level method restriction combines with every handler mapping below, so each endpoint
 * under this prefix answers only POST, even where the handler mapping names just a path.
 */
@Tag(name = "SqlEditorDataClassBaseInfoAction", description = "数据分类定义")
@RestController
@RequestMapping(value = "/admin/sqleditor/dataclass", method = { RequestMethod.POST })
public class SqlEditorDataClassBaseInfoAction extends BaseAction {

    // Service for the data-class definition rows: listing, detail, save, delete and the code/name
    // uniqueness checks.
    @Autowired
    private SqlEditorDataClassBaseInfoService sqlEditorDataClassBaseInfoService;
    // Service for the fields of a data class and for the data-class tree.
    @Autowired
    private SqlEditorDataClassFieldService sqlEditorDataClassFieldService;
    // Service for the relations between data classes and dictionary entries.
    @Autowired
    private SqlEditorDataClassRelationService sqlEditorDataClassRelationService;

    @RequestMapping("getDataList")
    @Operation(summary = "查看数据分类列表", description = "查看数据分类列表 参数：dataclasscode、dataclassname、tabname")
    @ApiResponse(description = "查看数据分类列表")
    public TableData<SysSqlEditDefDataClassModel> getDataList(@RequestBody SysSqlEditDefDataClassModel model,
            HttpServletResponse response, HttpServletRequest request) {
        // Both branches assign map, so the null start value is never returned. The constant-first,
        // case-sensitive comparison sends a null or differently cased db type, such as "MySQL", to
        // the generic queryPage.
        TableData<SysSqlEditDefDataClassModel> map = null;
        // MySQL has its own paging query
        if ("mysql".equals(SystemUtil.getDbType())) {
            map = sqlEditorDataClassBaseInfoService.queryPageMysql(model);
        } else {
            map = sqlEditorDataClassBaseInfoService.queryPage(model);
        }
        return map;
    }

    @RequestMapping("getDetail")
    @Operation(summary = "查询数据分类的详细信息", description = "查询数据分类的详细信息 参数：dataclasscode")
    @ApiResponse(description = "查询数据分类的详细信息")
    public SysSqlEditDefDataClassModel getDetail(@RequestBody SysSqlEditDefDataClassModel model,
            HttpServletResponse response, HttpServletRequest request) {
        // The whole bean goes to queryOne, so any other fields set in the body reach the service
        // along with dataclasscode.
        return sqlEditorDataClassBaseInfoService.queryOne(model);	
    }

    @RequestMapping("save")
    @Operation(summary = "数据分类保存", description = "数据分类保存")
    @ApiResponse(description = "数据分类保存")
    public void save(@RequestBody SysSqlEditDefDataClassModel model, HttpServletResponse response, HttpServletRequest request) {
        // Returns nothing, so a successful save reaches the client as an empty response body.
        sqlEditorDataClassBaseInfoService.save(model);
    }

    @RequestMapping("isNotExist")
    @Operation(summary = "数据分类是否已存在", description = "数据分类是否已存在 参数：dataclasscode")
    @ApiResponse(description = "数据分类是否已存在")
    public String isNotExist(@RequestBody SysSqlEditDefDataClassModel model, HttpServletResponse response, HttpServletRequest request) {
        // Unlike vailDataClassName, this passes the service's string answer through as is, so the
        // client has to interpret the text.
        return sqlEditorDataClassBaseInfoService.isNotExist(model);
    }

    @RequestMapping("vailDataClassName")
    @Operation(summary = "校验数据分类中文名", description = "校验数据分类中文名 参数：dataclassname、dataclasscode",
            parameters = { @Parameter(name = "dataclassname", description = "数据分类中文名", required = true),
                    @Parameter(name = "dataclasscode", description = "数据分类代码", required = true) })
    @ApiResponse(description = "校验数据分类中文名")
    public boolean vailDataClassName(String dataclassname, String dataclasscode, HttpServletResponse response,  HttpServletRequest request) {
        // The two arguments carry no @RequestBody, so they bind from request parameters rather
        // than a JSON body. Only the exact string "true" yields true; any other value yields
        // false. A null result from the service would throw a NullPointerException here.
        return sqlEditorDataClassBaseInfoService.isNotExistDataclassname(dataclassname, dataclasscode).equals("true");
    }

    @RequestMapping("/delete")
    @Operation(summary = "删除数据分类", description = "删除数据分类 参数：dataclasscode")
    @ApiResponse(description = "删除数据分类")
    public void delete(@RequestBody List<SysSqlEditDefDataClassModel> beanList, HttpServletResponse response) {
        // Takes a list, so one call can remove several data classes.
        sqlEditorDataClassBaseInfoService.delete(beanList);
    }

    @RequestMapping("queryDataClassTree")
    @Operation(summary = "查看数据分类树", description = "数据分类树 无参数")
    @ApiResponse(description = "数据分类树")
    public List<DictTree> queryDataClassTree(HttpServletResponse response) {
        // Takes no input and builds the whole tree on every call.
        return sqlEditorDataClassFieldService.queryDataClassTree();
    }

    @RequestMapping("getFieldList")
    @Operation(summary = "查询数据分类字段", description = "查询数据分类字段 参数:dataclasscode", parameters = { @Parameter(name = "dataclasscode", description = "数据分类代码", required = true) })
    @ApiResponse(description = "查询数据分类字段")
    public List<SysSqlEditDefDataClassFieldModel> getFieldList(String dataclasscode, HttpServletRequest request, HttpServletResponse response) {
        // The code is bound from a request parameter, not from the body.
        return sqlEditorDataClassFieldService.queryList(dataclasscode);
    }

    @RequestMapping("saveDataClassFieldList")
    @Operation(summary = "数据分类字段保存", description = "数据分类字段保存")
    @ApiResponse(description = "数据分类字段保存")
    public void saveDataClassFieldList(String dataclasscode, @RequestBody List<SysSqlEditDefDataClassFieldModel> list, HttpServletRequest request, HttpServletResponse response) {
        // The class code arrives as a request parameter while the field list is the JSON body, so
        // a caller must send both parts.
        this.sqlEditorDataClassFieldService.saveDataClassField(dataclasscode, list);
    }

    @RequestMapping("saveDataClassFieldList1")
    @Operation(summary = "数据分类字段保存", description = "数据分类字段保存")
    @ApiResponse(description = "数据分类字段保存")
    public void saveDataClassFieldList1(@RequestBody SysSqlEditDefDataClassRequestModel model, HttpServletRequest request, HttpServletResponse response) {
        // Reaches the same service method as saveDataClassFieldList, but the code and the list
        // arrive together in one JSON body.
        this.sqlEditorDataClassFieldService.saveDataClassField(model.getDataclasscode(), model.getList());
    }

    @RequestMapping("/getRelaDataList")
    @Operation(summary = "查询分类关联关系维护列表", description = "查询分类关联关系维护列表 参数:dataclasscode")
    @ApiResponse(description = "查询分类关联关系维护列表")
    public List<SysSqleditDefDataClassRelModel> getRelaDataList(@RequestBody SysSqleditDefDataClassRelModel bean, HttpServletResponse response) {
        // The relation bean from the body is passed whole as the filter.
        return sqlEditorDataClassRelationService.queryList(bean);
    }

    @RequestMapping("/getTabDictRel")
    @Operation(summary = "查询字典分类关联关系", description = "查询字典分类关联关系 参数:dataclasscode")
    @ApiResponse(description = "查询字典分类关联关系")
    public List<DictContent> getTabDictRel(@RequestBody SysSqleditDefDataClassRelModel bean, HttpServletResponse response) {
        // Uses the same relation bean shape as getRelaDataList, but returns dictionary entries
        // instead of relation rows.
        return sqlEditorDataClassRelationService.getTabDictRel(bean);
    }

    @RequestMapping("/saveDataClassRel")
    @Operation(summary = "保存分类关联关系维护列表", description = "保存分类关联关系维护列表")
    @ApiResponse(description = "保存分类关联关系维护列表")
    public void saveDataClassRel(@RequestBody List<SysSqleditDefDataClassRelModel> beanList, HttpServletResponse response) {
        // Saves the whole list in one service call.
        sqlEditorDataClassRelationService.save(beanList);
    }
}
