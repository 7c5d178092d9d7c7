/*
 * Provides three HTTP endpoints, exempt from login and URL checks, through which the face service
 * pushes change notices. Each handler starts a new thread that looks up a service bean by name and
 * either refreshes dictionaries, refreshes organization dictionaries or records a user session.
 * The handler then replies with success at once, so the reply never reflects the outcome of the
 * background work.
 */
package com.almevel.useInterface.action;

import com.almevel.admin.nounmanage.service.NounManageService;
import com.almevel.admin.usermanage.service.UserManageService;
import com.almevel.common.annotation.Auth;
import com.almevel.common.base.BaseAction;
import com.almevel.common.util.ServiceAssistant;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 接收人脸服务接口
 */
@Controller
@RequestMapping("/faceserver/baseFrame")
public class FaceServerBaseFrameAction extends BaseAction {

    /**
     * 人脸服务推送数据更新缓存
     *
     * @param response   返回信息
     * @param item       更新类型
     * @param headOffice 所属机构，空串按未指定处理
     */
    @Auth(verifyLogin = false, verifyURL = false)
    @RequestMapping("/refreshDict")
    public void refreshDict(HttpServletResponse response, String item, String headOffice) {
        // Only an exact empty string becomes null, meaning no organization was given; a blank
        // string such as " " is passed through unchanged.
        if ("".equals(headOffice)) {
            headOffice = null;
        }
        // A final copy is needed because the anonymous thread may only capture effectively final
        // locals, and headOffice is reassigned above.
        final String iheadOffice = headOffice;
        new Thread() {
            @Override
            public void run() {
                // The bean is looked up by name when the thread runs, not when the request
                // arrives.
                NounManageService nounManageService = ServiceAssistant.getServiceBean("nounManageService",
                        NounManageService.class);
                nounManageService.defaultRefreshDict(item, iheadOffice);
            }
        }.start();
        // This is sent right after start(), before the refresh has run.
        sendSuccessMessage(response);
    }

    /**
     * 人脸服务推送机构数据更新缓存
     *
     * @param response 返回信息
     */
    @Auth(verifyLogin = false, verifyURL = false)
    @RequestMapping("/refreshOrgDict")
    public void refreshOrgDict(HttpServletResponse response) {
        new Thread() {
            @Override
            public void run() {
                NounManageService nounManageService = ServiceAssistant.getServiceBean("nounManageService",
                        NounManageService.class);
                nounManageService.defaultRefreshOrgDict();
            }
        }.start();
        sendSuccessMessage(response);
    }

    /**
     * 人脸服务推送用户会话
     *
     * @param response 返回信息
     * @param userid   用户登录名
     * @param token    Token
     */
    @Auth(verifyLogin = false, verifyURL = false)
    @RequestMapping("/refreshUserSesion")
    public void refreshUserSession(HttpServletResponse response, String userid, String token) {
        new Thread() {
            @Override
            public void run() {
                UserManageService userManageService = ServiceAssistant.getServiceBean("userManageService",
                        UserManageService.class);
                // Unlike refreshDict, empty values are passed through as they are, without being
                // converted to null.
                userManageService.addUserSession(userid, token);
            }
        }.start();
        sendSuccessMessage(response);

    }
}
