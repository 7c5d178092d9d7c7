/*
 * A single endpoint lets a logged-in user change their own password. The JSON body binds to
 * ModifyPwdParam, and its two fields go to UserManageService.updatepwd.
 */
package com.almevel.admin.usermanage.action;

import com.almevel.admin.usermanage.service.UserManageService;
import com.almevel.common.annotation.Auth;
import com.almevel.common.base.BaseAction;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户自身管理
 */
@Tag(name = "UserSelfManageAction", description = "密码修改")
@RestController
@RequestMapping(value = "/admin/userselfmanage", method = RequestMethod.POST)
public class UserSelfManageAction extends BaseAction {

    @Autowired
    private UserManageService userManageService;

    @Operation(summary = "用户修改密码", description = "用户修改密码")
    @Auth(verifyURL = false)
    @RequestMapping(value = "/modifyPwd")
    public void modifyPwd(@RequestBody ModifyPwdParam param,
                          HttpServletRequest request, HttpServletResponse response) {
        // Only the two password strings are passed. Neither the request nor an account is handed
        // to the service.
        this.userManageService.updatepwd(param.oldPwd,param.newPwd);
    }
    @Schema(title = "密码信息")
    public static class ModifyPwdParam{
        @Schema(title = "旧密码")
        public String oldPwd;
        @Schema(title = "新密码")
        public String newPwd;
    }
}
