/*
 * Exposes the dictionary (noun) maintenance endpoints under /admin/nounmanage, and the class-level
 * mapping limits every handler to POST. Each handler is a thin pass-through: it reads the JSON
 * body or request parameters, calls one NounManageService method and returns that result, so
 * lookups, checks and persistence all happen in the service. Most handlers bind a SysNounModel
 * body, while the two key-based lookups share the static GetNounParam holder.
 */
package com.almevel.admin.nounmanage.action;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.nounmanage.model.SysNounModel;
import com.almevel.admin.nounmanage.model.SysUserParamModel;
import com.almevel.admin.nounmanage.service.NounManageService;
import com.almevel.common.annotation.Auth;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "NounManageAction", description ="字典管理")
@RestController
@RequestMapping(value={"/admin/nounmanage"},method = RequestMethod.POST)
public class NounManageAction extends BaseAction{

    @Autowired
    private NounManageService nounManageService;

    @Operation(summary = "获取字典属性", 
            description = "参数：nounitem、nounvalue")
    @ApiResponse(description = "String类型查询字典项下，nounValue为value的字典的属性")
    @PostMapping("/getNounProp")
    public String getNounProp(HttpServletResponse response,
            @RequestBody GetNounParam noun) {
        // Only the nounitem and nounvalue fields of GetNounParam are read here; dictKey, dictParam
        // and level are used by getSelectNounTree.
        return nounManageService.queryDictProp(noun.nounitem, noun.nounvalue);
    }

    @Operation(summary = "查看参数字典列表", 
            description = "参数：必输（nounprop、nounsuper）、选输（nounname、nounitem、nounmodule）")
    @ApiResponse(description = "参数字典列表")
    @PostMapping("/getDataList")
    public TableData<SysNounModel> getDataList(HttpServletResponse response,
            @RequestBody SysNounModel noun) {
        // The same SysNounModel carries the filter fields named in the description into queryPage,
        // and the page comes back wrapped in TableData.
        return nounManageService.queryPage(noun);
    }
    
    @Operation(summary = "查询主键是否存在", 
            description = "参数：nounitem、nounvalue")
    @ApiResponse(description = "true代表尚未存在，否则为提示信息")
    @PostMapping("isNotExist")
    public String isNotExist(@RequestBody SysNounModel data,HttpServletResponse response) {
        // The service string is returned unchanged, so a client must compare it with "true" rather
        // than treat it as a boolean.
        return nounManageService.isNotExist(data);
    }
    
    @Operation(summary = "保存参数字典", 
            description = "新增时调用")
    @PostMapping("save")
    public void save(HttpServletResponse response,HttpServletRequest request,
            @RequestBody SysNounModel noun)  {
        // New entries go through insertNoun; edits from the detail page use saveleaf, which calls
        // save instead.
        nounManageService.insertNoun(noun);
    }
    
    @Operation(summary = "获取字典树", 
            description = "参数：nounitem")
    @ApiResponse(description = "字典树信息")
    @PostMapping("getNounTree")
    public List<DictTree> getNounTree(HttpServletResponse response,
            @RequestBody SysNounModel noun) {
        // Only nounitem is taken from the body, so any other fields sent are ignored.
        return nounManageService.getNounTree(noun.getNounitem());
    }
    
    @Operation(summary = "查看参数字典详细信息", 
            description = "参数：nounitem、nounvalue")
    @ApiResponse(description = "参数字典详细信息")
    @PostMapping("getDetail")
    public SysNounModel getDetail(HttpServletResponse response,
            @RequestBody SysNounModel data) {
        return nounManageService.queryOne(data);
    }
    
    @Operation(summary = "保存参数字典", 
            description = "编辑页面保存方法")
    @PostMapping("saveleaf")
    public void saveLeaf(HttpServletRequest request,HttpServletResponse response,
            @RequestBody SysNounModel noun) {
        // The result map is written to the response by sendSuccessMessage instead of being
        // returned, which is why this handler is void.
        Map<String, Object> rst = nounManageService.save(noun);
        sendSuccessMessage(response, rst);
    }
    
    @Operation(summary = "删除参数字典", 
            description = "列表页面删除 "
            + "参数：nounitem、nounvalue")
    @PostMapping("delete")
    public void delete(HttpServletResponse response,
            @RequestBody SysNounModel data) {
        // The literal "list" tells deleteNoun which page the request came from; deleteFromTree
        // passes "tree" to the same method.
        nounManageService.deleteNoun("list", data);
    }
    
    @Operation(summary = "删除参数字典", 
            description = "树页面删除  "
            + "参数：nounitem、nounvalue")
    @PostMapping("deleteFromTree")
    public void deleteFromTree(@RequestBody SysNounModel data,HttpServletResponse response) {
        nounManageService.deleteNoun("tree",data);
    }
    
    @Operation(summary = "新增参数字典", 
            description = "从树结构上新增  "
            + "参数：nounitem、nounvalue")
    @ApiResponse(description = "初始化新节点信息")
    @PostMapping("initAdd")
    public SysNounModel initAdd(@RequestBody SysNounModel data,HttpServletResponse response) {
        // The selected node's nounitem and nounvalue are passed separately, and the service builds
        // the model returned for the new node.
        return nounManageService.initAdd(data.getNounitem(), data.getNounvalue());
    }
    
    /**
     * 字典获取放开权限控制
     * @param request
     * @param response
     * @param dictKey
     * @param dictParam
     * @return
     */
    @Operation(summary = "页面获取下拉框格式的字典", 
            description = "sql编辑器中使用",
            parameters = {
                    @Parameter(name = "dictKey" , description = "字典项代码", required = true),
                    @Parameter(name = "dictParam" , description = "参数", required = true)})
    @ApiResponse(description = " 查询字典项下所有的字典内容，配合前台inputDict标签使用，主要用于查询字典项下的单层字典内容")
    @RequestMapping(value = "getNounSlt" )
    @Auth(verifyURL = false)
    public Collection<DictContent> getNounForSelect(HttpServletRequest request, HttpServletResponse response,
                                                    String dictKey, String dictParam) {

        // dictKey and dictParam have no @RequestBody, so Spring binds them from request parameters
        // by name, and either is null when its parameter is absent.
        return nounManageService.queryDictList(dictKey,dictParam);
    }
    
    /**
     * 字典获取放开权限控制
     * @param dict
     * @param response
     * @return
     */
    @Operation(summary = "页面获取下拉框格式的树形字典",
            description = "参数:dictKey、dictParam、level")
    @ApiResponse(description = " 获取下拉框格式的树形字典")
    @PostMapping("getSltNounTree")
    @Auth(verifyURL = false,verifyLogin = false)
    public Collection<DictTree> getSelectNounTree(HttpServletRequest request, HttpServletResponse response,
                                                  @RequestBody GetNounParam dict) {

        // level is forwarded as the String received; nothing here parses it or gives it a default.
        return nounManageService.queryDictListTree(dict.dictKey,dict.dictParam,dict.level);
    }

    @Operation(summary = "保存用户参数")
    @PostMapping("saveUserParam")
    @Auth(verifyURL = false,verifyLogin = false)
    public void saveUserParam(HttpServletRequest request, HttpServletResponse response,
                                                  @RequestBody SysUserParamModel userParam) {
        // The account comes from the active user rather than the body, so only nounitem and
        // nounvalue of SysUserParamModel are used.
        nounManageService.saveUserParam(ActiveUserService.readActiveUser().getAccount(),userParam.getNounitem(),userParam.getNounvalue());
    }
    
    @Schema(title = "字典参数")
    public static class GetNounParam{
        @Schema(title = "字典项代码")
        public String dictKey;
        @Schema(title = "参数")
        public String dictParam;
        @Schema(title = "层级")
        public String level;
        @Schema(title = "参数项代码")
        public String nounitem;        
        @Schema(title = "字典值")
        public String nounvalue;

    }
}
