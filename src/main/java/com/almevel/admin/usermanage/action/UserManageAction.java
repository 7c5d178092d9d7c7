/*
 * REST endpoints for administering users, each binding the request to a model and passing it to
 * UserManageService or RoleManageService. POST is declared at class level for every route under
 * /admin/usermanage. The multi.org setting is shared state: init reports it to the client, and
 * save uses it to choose between two service save paths. On list queries the data-scope fields,
 * and on the own-picture endpoint the account, are filled from the logged-in user and overwrite
 * what the client sent.
 */
package com.almevel.admin.usermanage.action;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.attachmanage.model.SysAttachMentModel;
import com.almevel.admin.rolemanage.model.SysRoleModel;
import com.almevel.admin.rolemanage.service.RoleManageService;
import com.almevel.admin.usermanage.model.SysUserModel;
import com.almevel.admin.usermanage.service.UserManageService;
import com.almevel.common.annotation.Auth;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;
import com.almevel.common.util.StringUtil;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户管理
 */
@Tag(name = "UserManageAction", description = "用户管理")
@RestController
@RequestMapping(value = "/admin/usermanage", method = RequestMethod.POST)
public class UserManageAction extends BaseAction {
    @Autowired
    RoleManageService roleManageService;
    @Autowired
    private UserManageService userManageService;
    /**
     * Injected from the multi.org property. No default is given, so Spring fails to start if the
     * property is missing.
     */
    @Value("${multi.org}")
    private String multiOrg;

    @Operation(summary = "用户信息初始化", description = "用户信息初始化multiOrg")
    @ApiResponse(description = "用户信息初始化")
    @RequestMapping("/init")
    public Map<String, Object> init(HttpServletResponse response) {
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("multiOrg", multiOrg);// 多机构标识
        return context;
    }

    @Operation(summary = "登录人头像查询")
    @RequestMapping(value = "/showImage", method = RequestMethod.GET)
    @Auth(verifyURL = false)
    public void showImage(HttpServletRequest request,
            HttpServletResponse response, SysAttachMentModel atta) {
        // The content type must be set before the service writes image bytes, because headers
        // can't change once the response is committed.
        response.setContentType("image/*");

        // Busiid is replaced with the logged-in account, so this endpoint only returns the
        // caller's own picture. Functype and busiType are fixed to select the head-picture
        // attachment.
        atta.setBusiid(ActiveUserService.readActiveUser(request).getAccount());
        atta.setFunctype("userheadpic");
        atta.setBusiType("default");

        this.userManageService.showImage(response, atta);
    }


    @Operation(summary = "保存常用菜单")
    @RequestMapping("saveCommonmenu")
    @Auth(verifyURL = false)
    public void saveCommonmenu(HttpServletRequest request,
                               HttpServletResponse response) {
        // The menu tree arrives as a plain request parameter, not a JSON body. If the parameter is
        // absent, the service receives null.
        userManageService.saveCommonmenu(request.getParameter("getCommonmenuTree"));
    }


    @Operation(summary = "用户列表查询", description = "参数:loginname、cnname、orgcode 返回：用户列表Map")
    @ApiResponse(description = "用户列表")
    @RequestMapping("/getDataList")
    @Auth(verifyURL = false)
    public TableData<SysUserModel> getDataList(@RequestBody SysUserModel model,
                                               HttpServletResponse response, HttpServletRequest request) throws Exception {
        //设置数据权限
        model.setScopeorg(AdminUtil.getDataScopeOrg(request));
        // Both scope values come from the request's login context and replace any values in the
        // posted model.
        model.setScopeuser(AdminUtil.getDataScopeAccount(request));
        return userManageService.queryPageList(model);
    }

    @Operation(summary = "删除用户", description = "参数：account ")
    @RequestMapping(value = "/delete")
    public void delete(@RequestBody List<SysUserModel> beanList,
                       HttpServletResponse response) {
        // The body must be a JSON array of users; a single object won't bind to the List.
        userManageService.delete(beanList);
    }

    @Operation(summary = "重置用户密码", description = "参数：psw、modifypwdate、loginname")
    @RequestMapping(value = "/resetPwd")
    public void resetPwd(@RequestBody List<SysUserModel> beanList,
                         HttpServletRequest request, HttpServletResponse response) {
        this.userManageService.resetUserPwd(beanList);
    }

    @Operation(summary = "查看用户详细信息", description = "参数：loginname 返回：用户详细信息SysUserModel")
    @ApiResponse(description = "用户详细信息")
    @RequestMapping(value = "/getDetail")
    @Auth(verifyURL = false)
    public SysUserModel getDetail(@RequestBody SysUserModel model,
                                  HttpServletRequest request, HttpServletResponse response) {
        SysUserModel data = userManageService.queryDetail(model);
        // An empty account means no stored user matched, e.g. a loginname not yet saved. The
        // result then becomes a blank new-user form with logOn "0".
        if (StringUtil.isEmpty(data.getAccount())) { //没有查询到就是新增数据，默认使用当前登录人的机构
            data.setLogOn("0");
            data.setOrgcode(ActiveUserService.readActiveUser(request).getOrgCode());
        }
        return data;
    }

    @Operation(summary = "用户是否已存在", description = "参数：account 返回：true代表尚未存在，否则为提示信息 ")
    @ApiResponse(description = "true代表尚未存在，否则为提示信息")
    @RequestMapping(value = "/isNotExist")
    public String isNotExist(@RequestBody SysUserModel bean,
                             HttpServletResponse response) {
        return this.userManageService.isNotExist(bean);
    }

    @Operation(summary = "保存用户信息")
    @RequestMapping(value = "/save")
    public void save(@RequestBody SysUserModel bean,
                     HttpServletResponse response, HttpServletRequest request) {

        // The comparison is case-sensitive: only "YES" calls save, while "yes", "NO" or any other
        // value goes to saveOld.
        if ("YES".equals(multiOrg)) {// 多机构
            userManageService.save(bean);
        } else {// 单机构
            userManageService.saveOld(bean);
        }
    }

    @Operation(summary = "用户登陆", description = "对外提供接口", parameters = {
            @Parameter(name = "busiid", description = "用户登陆时用的是用户id", required = true)
    })
    @Auth(verifyLogin = false, verifyURL = false)
    @RequestMapping(value = "/showImageInfo")
    public void showImageInfo(HttpServletRequest request, HttpServletResponse response, String busiid) {
        response.setContentType("image/*");
        // A fresh model is built, so only these three fields reach the service. In showImage,
        // other bound fields pass through.
        SysAttachMentModel atta = new SysAttachMentModel();
        atta.setBusiid(busiid);
        atta.setFunctype("userheadpic");
        atta.setBusiType("default");
        this.userManageService.showImage(response, atta);
    }
    @Schema(title = "用户角色")
    public static class SaveUserRoleParam {
        @Schema(title = "用户账号")
        public String account;
        @Schema(title = "角色列表")
        public List<SysRoleModel> roleList;
    }

    @Operation(summary = "获取角色列表", description = "参数：account、 orgcode 返回：TableData角色列表")
    @ApiResponse(description = "角色列表")
    @RequestMapping(value = "getUserDataList")
    public TableData<SysRoleModel> getUserDataList(HttpServletResponse response,
                                                   HttpServletRequest request, @RequestBody SysUserModel bean) {
        // Only account and orgcode of the posted user are read. The inherited genTableData wraps
        // the resulting list.
        return genTableData(roleManageService.getUserDataList(bean.getAccount(), bean.getOrgcode()));
    }
    @Operation(summary = "保存用户对应角色")
    @RequestMapping(value = "saveUserRole")
    public void saveRoleUser(@RequestBody SaveUserRoleParam param, HttpServletResponse response,
                             HttpServletRequest request) {
        roleManageService.saveUserRole(param.roleList,param.account);

        System.out.println("param:"+param);
    }
}
