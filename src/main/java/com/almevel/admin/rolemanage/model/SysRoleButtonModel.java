/*
 * Carries one button-level permission row: a menu code, a button, a role or account, an
 * authorization flag and two counters. It is a plain bean with getters and setters and no other
 * behaviour, and its fields are documented for the API through Swagger @Schema titles.
 */
package com.almevel.admin.rolemanage.model;

import com.almevel.common.base.BaseModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "菜单按钮")
public class SysRoleButtonModel extends BaseModel {

    @Schema(title = "菜单编码")
    private String funccode;

    @Schema(title = "按钮编号")
    private String buttonid;

    @Schema(title = "按钮名称")
    private String buttonname;

    @Schema(title = "角色编号")
    private String roleid;

    @Schema(title = "用户编号")
    private String account;

    /**
     * Held as a String rather than a boolean, so whatever value the caller or mapper supplies
     * passes through unchanged.
     */
    @Schema(title = "是否有权使用")
    private String authflag;

    /**
     * This and cantuse are primitive ints, so an unset count reads as 0 rather than null, unlike
     * the String fields.
     */
    @Schema(title = "可用数量")
    private int canuse;

    @Schema(title = "不可用数量")
    private int cantuse;

    public String getFunccode() {
        return funccode;
    }

    public void setFunccode(String funccode) {
        this.funccode = funccode;
    }



    public String getButtonid() {
        return buttonid;
    }

    public void setButtonid(String buttonid) {
        this.buttonid = buttonid;
    }

    public String getButtonname() {
        return buttonname;
    }

    public void setButtonname(String buttonname) {
        this.buttonname = buttonname;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAuthflag() {
        return authflag;
    }

    public void setAuthflag(String authflag) {
        this.authflag = authflag;
    }

    public int getCanuse() {
        return canuse;
    }

    public void setCanuse(int canuse) {
        this.canuse = canuse;
    }

    public int getCantuse() {
        return cantuse;
    }

    public void setCantuse(int cantuse) {
        this.cantuse = cantuse;
    }
}
