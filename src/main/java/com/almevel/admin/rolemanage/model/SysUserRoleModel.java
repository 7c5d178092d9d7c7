/*
 * Link record pairing a role ID with a user account.
 */
package com.almevel.admin.rolemanage.model;

import com.almevel.common.base.BaseModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "角色用户")
public class SysUserRoleModel extends BaseModel {

    @Schema(title = "角色编号")
    private String roleid;

    /**
     * Holds the account that identifies the user in this link.
     */
    @Schema(title = "用户编号")
    private String account;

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
}
