/*
 * Represents one node of a role's menu-permission tree: the menu code and name, its parent, a
 * selection mark, data-scope values, and the buttons available and chosen under that menu. Nodes
 * nest through children, a list of the same type, so a whole tree can hang from one root object.
 * Because it extends BasePageModel, it can also carry paging values when used as a query. It holds
 * no logic, and the Swagger @Schema titles document its fields.
 */
package com.almevel.admin.rolemanage.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

@Schema(title = "角色权限")
public class SysRoleRightModel extends BasePageModel {

    @Schema(title = "角色编号")
    private String roleid;

    @Schema(title = "菜单编号")
    private String funccode;

    @Schema(title = "菜单名称")
    private String funcname;

    @Schema(title = "上级菜单编号")
    private String parentcode;

    /**
     * A string, not a boolean, so the selection mark is whatever text the caller or mapper puts
     * here.
     */
    @Schema(title = "是否选中")
    private String checks;

    @Schema(title = "数据权限")
    private String datascope;

    @Schema(title = "")
    private String dataname;

    @Schema(title = "条线")
    private String bline;

    /**
     * The leading underscore carries into the accessor names get_parentId and set_parentId, so
     * bean-based serializers such as Jackson expose the property as "_parentId".
     */
    @Schema(title = "")
    private String _parentId;

    @Schema(title = "")
    private String state;

    /**
     * Both button fields start as null, so readers should not assume an empty collection when
     * nothing was set.
     */
    @Schema(title = "菜单下所有按钮")
    private Map<String, String> allButtons;

    @Schema(title = "已选中的按钮")
    private List<String> checkedButtons;

    /**
     * A self-referential list of direct child nodes. It stays null until assigned, and its title
     * says the server fills it.
     */
    @Schema(title = "直接下级节点，后台自动赋值")
    private List<SysRoleRightModel> children;

    public String getDataname() {
        return dataname;
    }

    public void setDataname(String dataname) {
        this.dataname = dataname;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getFunccode() {
        return funccode;
    }

    public void setFunccode(String funccode) {
        this.funccode = funccode;
    }

    public String getDatascope() {
        return datascope;
    }

    public void setDatascope(String datascope) {
        this.datascope = datascope;
    }

    public String getBline() {
        return bline;
    }

    public void setBline(String bline) {
        this.bline = bline;
    }

    public String getFuncname() {
        return funcname;
    }

    public void setFuncname(String funcname) {
        this.funcname = funcname;
    }

    public String getParentcode() {
        return parentcode;
    }

    public void setParentcode(String parentcode) {
        this.parentcode = parentcode;
    }

    public List<SysRoleRightModel> getChildren() {
        return children;
    }

    public void setChildren(List<SysRoleRightModel> children) {
        this.children = children;
    }

    public String getChecks() {
        return checks;
    }

    public void setChecks(String checks) {
        this.checks = checks;
    }

    public String get_parentId() {
        return _parentId;
    }

    public void set_parentId(String _parentId) {
        this._parentId = _parentId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Map<String, String> getAllButtons() {
        return allButtons;
    }

    public void setAllButtons(Map<String, String> allButtons) {
        this.allButtons = allButtons;
    }

    public List<String> getCheckedButtons() {
        return checkedButtons;
    }

    public void setCheckedButtons(List<String> checkedButtons) {
        this.checkedButtons = checkedButtons;
    }
}
