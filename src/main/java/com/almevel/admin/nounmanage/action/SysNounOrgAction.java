/*
 * Exposes organization-level dictionary endpoints under /admin/nounorg, all restricted to POST by
 * the class-level mapping. Except for getDataList, each handler first resolves the head-office
 * code of the user tied to the current request and passes it with the body's nounitem to
 * SysNounOrgService. Reads and writes are therefore keyed by that head-office code, not by any org
 * code in the request body. getDataList binds a SysNounModel instead of SysNounOrgModel and
 * forwards it unchanged.
 */
package com.almevel.admin.nounmanage.action;

import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.nounmanage.model.SysNounModel;
import com.almevel.admin.nounmanage.model.SysNounOrgModel;
import com.almevel.admin.nounmanage.service.SysNounOrgService;
import com.almevel.common.annotation.SysLog;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "SysNounOrgAction", description ="机构字典管理")
@RestController
@RequestMapping(value={"/admin/nounorg"},method = RequestMethod.POST)
public class SysNounOrgAction extends BaseAction{
    
    @Autowired
    private SysNounOrgService sysNounOrgService;

    @Operation(summary = "查看机构参数字典", 
            description = "参数： nounsuper、nounname、nounmodule")
    @ApiResponse(description = "机构参数字典")
    @PostMapping("/getDataList")
    public TableData<SysNounOrgModel> getDataList(HttpServletResponse response,
            @RequestBody SysNounModel noun) {
        // No org code is added here; the service receives the body exactly as sent.
        return sysNounOrgService.queryPage(noun);
    }
    
    @Operation(summary = "获取字典树", 
            description = "参数： nounitem")
    @ApiResponse(description = "字典树")
    @PostMapping("queryNounOrgTree")
    public List<DictTree> queryNounOrgTree(HttpServletRequest request,HttpServletResponse response,
            @RequestBody SysNounOrgModel sysNounOrgModel) {
        // The request is passed to readActiveUser here, whereas NounManageAction calls the form
        // with no arguments.
        String orgcode = ActiveUserService.readActiveUser(request).getHeadOfficeCode();
        return sysNounOrgService.queryNounOrgTree(orgcode,sysNounOrgModel.getNounitem());
    }
    
    @Operation(summary = "查看机构参数字典详细信息", 
            description = "参数： nounitem")
    @ApiResponse(description = "机构参数字典详细信息")
    @PostMapping("queryOnlyOneNounOrg")
    public SysNounOrgModel queryOnlyOneNounOrg(HttpServletRequest request, HttpServletResponse response,
            @RequestBody SysNounOrgModel sysNounOrgModel) {
        String orgcode = ActiveUserService.readActiveUser(request).getHeadOfficeCode();
        // Only nounitem is read from the body; the head-office code decides whose entry is
        // returned.
        return sysNounOrgService.queryOnlyOneNounOrg(orgcode, sysNounOrgModel.getNounitem());
    }
    
    @Operation(summary = "保存机构参数字典", 
            description = " 维护多条时调用方法")
    @PostMapping("saveNounOrgTree")
    public void saveNounOrgTree(HttpServletRequest request,HttpServletResponse response,
            @RequestBody SysNounOrgModel sysNounOrgModel) {
        String orgcode = ActiveUserService.readActiveUser(request).getHeadOfficeCode();
        // getNounvalues carries every value for the item in one call, unlike saveNounOrgOne, which
        // hands over the full model.
        sysNounOrgService.saveNounOrgTree(orgcode, sysNounOrgModel.getNounitem(), sysNounOrgModel.getNounvalues());
    }
    
    @Operation(summary = "保存机构参数字典", 
            description = " 维护单条时调用方法")
    @PostMapping("saveNounOrgOne")
    @SysLog(funcName = "保存机构参数字典")
    public void saveNounOrgOne(HttpServletRequest request, HttpServletResponse response,
            @RequestBody SysNounOrgModel sysNounOrgModel) {
        String orgcode = ActiveUserService.readActiveUser(request).getHeadOfficeCode();
        // The whole model goes to the service together with the head-office code and the item, so
        // any org code inside the model is not what this handler passes as the key.
        sysNounOrgService.saveNounOrgOne(orgcode,sysNounOrgModel.getNounitem(),sysNounOrgModel);
    }
}
