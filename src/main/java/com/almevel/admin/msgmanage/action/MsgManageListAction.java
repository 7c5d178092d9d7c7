/*
 * Read-only endpoints under a second path, for viewing messages: one message lookup and the plain
 * list. Both use the same MsgManageService as MsgManageAction, and both are marked with URL
 * verification off. getDataList here has the same body as the one in MsgManageAction, so a change
 * to how the list is built should be made in both.
 */
package com.almevel.admin.msgmanage.action;

import com.almevel.admin.msgmanage.model.SysMsgPublishModel;
import com.almevel.admin.msgmanage.service.MsgManageService;
import com.almevel.common.annotation.Auth;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "MsgManageListAction", description = "信息发布")
@RestController
@RequestMapping(value = "/admin/msgmanagelist", method = RequestMethod.POST)
public class MsgManageListAction extends BaseAction {

    /**
     * Shared service; the lookup and the list both go through it.
     */
    @Autowired
    private MsgManageService msgManageService;


    @RequestMapping(value = "getMsgManage")
    @Auth(verifyURL = false)
    @Operation(summary = "主页面查看一条通知", description = "主页面查看一条通知  参数:seqno", parameters = {
            @Parameter(name = "seqno", description = "通知信息的seqno", required = true)
    })
    @ApiResponse(description = "主页面查看一条通知")
    public SysMsgPublishModel getMsgManage(HttpServletResponse response, @RequestBody SysMsgPublishModel sysMsgPublishModel, String seqno) {
        // The record is found from the fields of the request body model given to queryOne, so the
        // seqno must be set in that body. If nothing matches, the service result is returned as it
        // is.
        return msgManageService.queryOne(sysMsgPublishModel);
    }

    /**
     * 信息发布列表
     */
    @PostMapping(value = "getDataList")
    @Auth(verifyURL = false)
    @Operation(summary = "查看发布信息列表", description = "查看发布信息列表  参数:orgcode、isshow、begindate、enddate、adddate")
    @ApiResponse(description = "查看发布信息列表")
    public TableData getDataList(@RequestBody SysMsgPublishModel msg, HttpServletResponse response) {
        // The full list from queryList is wrapped into a table by genTableData from BaseAction.
        return genTableData(msgManageService.queryList(msg));
    }

}
