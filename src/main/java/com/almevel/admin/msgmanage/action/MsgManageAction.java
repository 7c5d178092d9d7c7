/*
 * REST endpoints for published messages: a five-item home feed, plain and paged lists, detail
 * lookup, save, batch delete, and a per-user count and list. Each handler hands its work to one
 * shared MsgManageService. The model stores release scope and release object as comma-joined
 * strings, while clients send and receive them as lists. save joins those lists into strings and
 * getDetail splits the strings back into lists. save and the user count read the active user from
 * the request; the other handlers pass the request body straight to the service.
 */
package com.almevel.admin.msgmanage.action;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.msgmanage.model.SysMsgPublishModel;
import com.almevel.admin.msgmanage.service.MsgManageService;
import com.almevel.common.annotation.Auth;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "MsgManageAction", description = "信息发布")
@RestController
@RequestMapping(value = "/admin/msgmanage", method = RequestMethod.POST)
public class MsgManageAction extends BaseAction {

    /**
     * Every handler in this controller calls through this one injected service.
     */
    @Autowired
    private MsgManageService msgManageService;

    @RequestMapping(value = "getMsgManageMain")
    @Auth(verifyURL = false)
    @Operation(summary = "主页面获取前五条通知", description = "主页面获取前五条通知  无参数")
    @ApiResponse(description = "主页面获取前五条通知")
    public List<SysMsgPublishModel> getMsgManageMain(HttpServletResponse response) {
        // The service's list goes back to the caller as it is, with no paging wrapper.
        return msgManageService.getMsgManageMain();
    }

    /**
     * 信息发布列表
     */
    @PostMapping(value = "getDataList")
    @Auth(verifyURL = false)
    @Operation(summary = "查看发布信息列表", description = "查看发布信息列表  参数:orgcode、isshow、begindate、enddate、adddate")
    @ApiResponse(description = "查看发布信息列表")
    public TableData getDataList(@RequestBody SysMsgPublishModel msg, HttpServletResponse response) {
        // genTableData from BaseAction wraps the whole list returned by queryList, so the paging
        // here is not done by the service.
        return genTableData(msgManageService.queryList(msg));
    }

    @RequestMapping(value = "msgManageList")
    @Auth(verifyURL = false)
    @Operation(summary = "通知公告列表列表", description = "通知公告列表列表  参数:orgcode、isshow、begindate、enddate、adddate")
    @ApiResponse(description = "通知公告列表列表")
    public TableData<SysMsgPublishModel> MsgManageList(@RequestBody SysMsgPublishModel msg, HttpServletResponse response) {
        // Unlike getDataList, the service builds the TableData itself, so paging is decided there
        // from the request model.
        return msgManageService.MsgPublishqueryPage(msg);
    }

    /**
     * 保存发布信息
     */
    @PostMapping(value = "save")
    @Operation(summary = "保存发布信息", description = "保存发布信息")
    @ApiResponse(description = "保存发布信息")
    public void save(@RequestBody SysMsgPublishModel msg, HttpServletResponse response, HttpServletRequest request) {
        // The list forms are what clients edit, so they must be joined before saving; ["A","B"]
        // becomes "A,B", and a null list gives null, so nothing is stored for it.
        msg.setReleaseobject(StringUtils.join(msg.getReleaseobjectArr(), ","));
        msg.setReleasescope(StringUtils.join(msg.getReleasescopeArr(), ","));
        // The active user is passed separately, so the service can record who saved the message.
        msgManageService.save(msg, ActiveUserService.readActiveUser(request));
    }

    @PostMapping(value = "getDetail")
    @Auth(verifyURL = false)
    @Operation(summary = "查看发布信息详情", description = "查看发布信息详情  参数:seqno")
    @ApiResponse(description = "查看发布信息详情")
    public SysMsgPublishModel getDetail(HttpServletRequest request, HttpServletResponse response, @RequestBody SysMsgPublishModel msg) {
        // With no matching record, the same model comes back with a new key from the "MSGPUBID"
        // sequence, ready to be filled in as a new message. When a record is found, queryOne runs
        // a second time below.
        if (msgManageService.queryOne(msg) == null) {
            msg.setSeqno(AdminUtil.getNextId("MSGPUBID"));  //主键
            return msg;
        } else {
            SysMsgPublishModel rs = msgManageService.queryOne(msg);

            if (rs.getReleaseobject() != null) {  //发布对象  string转list
                // Reverses the join done in save: "A,B" becomes ["A","B"]. Arrays.asList gives a
                // fixed-size list, and split drops trailing empty entries.
                List<String> releaseobject = Arrays.asList(rs.getReleaseobject().split(","));
                rs.setReleaseobjectArr(releaseobject);
            }
            if (rs.getReleasescope() != null) {  //发布范围
                List<String> releasescope = Arrays.asList(rs.getReleasescope().split(","));
                rs.setReleasescopeArr(releasescope);
            }
            return rs;
        }
    }

    /**
     * 删除发布信息
     */
    @PostMapping(value = "delete")
    @Operation(summary = "删除发布信息", description = "删除发布信息")
    @ApiResponse(description = "删除发布信息")
    public void delete(@RequestBody List<SysMsgPublishModel> list, HttpServletResponse response) {
        // The whole list is passed in one call; which fields mark each row for deletion is decided
        // by the service.
        msgManageService.delete(list);
    }

    @RequestMapping(value = "usernewscount")
    @Auth(verifyURL = false)
    @Operation(summary = "用户的登录系统的时候，查看用户有没有有效的消息", description = "用户的登录系统的时候，查看用户有没有有效的消息（TODO 待增加新信息判断机制）")
    @ApiResponse(description = "用户的登录系统的时候，查看用户有没有有效的消息")
    public int queryUserNewsCount(HttpServletResponse response, HttpServletRequest request) {
        // The count is keyed on the work date from AdminUtil and the org code of the user on this
        // request.
        return msgManageService.queryUserNewsCount(AdminUtil.queryWorkDateStr(), ActiveUserService.readActiveUser(request).getOrgCode());
    }

    @RequestMapping(value = "usernews")
    @Auth(verifyURL = false)
    @Operation(summary = "获取用户消息列表", description = "获取用户消息列表  无参数")
    @ApiResponse(description = "获取用户消息列表")
    public TableData<SysMsgPublishModel> queryUserNews(HttpServletResponse response, HttpServletRequest request, @RequestBody SysMsgPublishModel data) {
        // Unlike the count above, nothing about the current user is added here; the filter is only
        // what the body carries.
        return msgManageService.queryUserNews(data);
    }

}
