/*
 * Holds one role with its owning organization, organization-level bounds and display flags.
 * Because it extends BasePageModel, the same object also serves as a paged query.
 * RoleManageService passes it to the mapper's name-scope check on save and stamps creattime on
 * insert. In getRoleUsers1 it rewrites canselect before handing the model to the user query and to
 * buildPageResult. Every field is a String, so an unset value reads as null.
 */
package com.almevel.admin.rolemanage.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "角色管理")
public class SysRoleModel extends BasePageModel {

    @Schema(title = "角色代码")
    private String roleid;

    @Schema(title = "角色名称")
    private String rolename;

    @Schema(title = "备注")
    private String remark;

    /**
     * Stored as a string. On insert, RoleManageService.save fills it from
     * AdminUtil.queryWorkDateStr(), so any value a caller set beforehand is overwritten.
     */
    @Schema(title = "创建时间")
    private String creattime;

    @Schema(title = "角色所属机构 ")
    private String orgcode;

    @Schema(title = "角色所属机构级别")
    private String orgtype;

    @Schema(title = "最低机构级别")
    private String loworgtype;

    @Schema(title = "最高机构级别")
    private String highorgtype;

    @Schema(title = "操作列")
    private String operstr;

    /**
     * When save finds a role with a conflicting name, it puts that role's orgname into the error
     * message; if the mapper result lacks it, the message shows "null".
     */
    @Schema(title = "角色所属机构名称")
    private String orgname;

    /**
     * Kept as a string rather than a boolean, matching the datagrid property named in its title.
     */
    @Schema(title = "是否被选中，datagrid固定属性")
    private String checked;

    @Schema(title = "是否展示")
    private String showflag;

    @Schema(title = "角色类型")
    private String roleType;

    /**
     * RoleManageService.getRoleUsers1 normalizes this before querying: only the exact value "can"
     * is kept, and any other value, including "CAN", "" or null, becomes null.
     */
    @Schema(title = "是否被选中标志")
    private String canselect;

    public String getCanselect() {
        return canselect;
    }

    public void setCanselect(String canselect) {
        this.canselect = canselect;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getShowflag() {
        return showflag;
    }

    public void setShowflag(String showflag) {
        this.showflag = showflag;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getCreattime() {
        return creattime;
    }

    public void setCreattime(String creattime) {
        this.creattime = creattime;
    }

    public String getOperstr() {
        return operstr;
    }

    public void setOperstr(String operstr) {
        this.operstr = operstr;
    }

    public String getOrgcode() {
        return orgcode;
    }

    public void setOrgcode(String orgcode) {
        this.orgcode = orgcode;
    }

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    public String getLoworgtype() {
        return loworgtype;
    }

    public void setLoworgtype(String loworgtype) {
        this.loworgtype = loworgtype;
    }

    public String getHighorgtype() {
        return highorgtype;
    }

    public void setHighorgtype(String highorgtype) {
        this.highorgtype = highorgtype;
    }

    public String getOrgtype() {
        return orgtype;
    }

    public void setOrgtype(String orgtype) {
        this.orgtype = orgtype;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

}
