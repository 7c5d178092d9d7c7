/*
 * Manages a role's function rights and the row-level data scope tied to them. getFunTreeByRole
 * joins the role's functions with their button flags and nests them into a tree by parent code.
 * roleRightsave replaces a role's stored rights and buttons, then rebuilds the requesting
 * session's data-scope cache. getOrgScope and getUserScope read that cache through getDataScope,
 * which computes a missing entry with dealDataScope and getScopeSql. The cache holds, per function
 * code, either the account to filter by or SQL text that selects the allowed organization codes.
 */
package com.almevel.admin.rolemanage.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.batchmanage.batchUtil.BatchTools;
import com.almevel.admin.nounmanage.model.SysNounModel;
import com.almevel.admin.orgmanage.mapper.SysOrganizationMapper;
import com.almevel.admin.orgmanage.model.SysOrganizationModel;
import com.almevel.admin.rolemanage.mapper.SysRoleButtonMapper;
import com.almevel.admin.rolemanage.mapper.SysRoleRightMapper;
import com.almevel.admin.rolemanage.model.SysRoleButtonModel;
import com.almevel.admin.rolemanage.model.SysRoleRightModel;
import com.almevel.common.auth.AuthCacheService;
import com.almevel.common.auth.AuthUtil;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.SystemUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RoleRightManageService extends BaseService<SysRoleRightModel> {

    @Autowired
    private SysRoleButtonMapper<SysRoleButtonModel> sysRoleButtonMapper;

    @Autowired
    private SysOrganizationMapper<SysOrganizationModel> sysOrganizationMapper;

    @Autowired
    private SysRoleRightMapper<SysRoleRightModel> sysRoleRightMapper;

    @Autowired
    private AuthCacheService authCacheService;

    @Override
    public BaseMapper<SysRoleRightModel> getMapper() {
        // Hands the role-right mapper to the BaseService parent through this override.
        return sysRoleRightMapper;
    }

    /**
     * 根据角色ID读取所有导航树
     *
     * @return
     */
    public List<SysRoleRightModel> getFunTreeByRole(String roleid) {
        // The tree is built in one pass, so the query's row order matters: a node can only hang
        // under a parent that appeared earlier in the list, otherwise it becomes a root.
        List<SysRoleRightModel> list = sysRoleRightMapper.getFunTreeByRole(roleid);
        List<SysRoleButtonModel> blist = sysRoleButtonMapper.queryList(roleid);
        List<SysRoleRightModel> rslist = new ArrayList<SysRoleRightModel>();
        HashMap<String, SysRoleRightModel> parentMap = new HashMap<String, SysRoleRightModel>();
        for (SysRoleRightModel info : list) {
            if (info.getParentcode() == null) {
                // A null parent code becomes "" so the trim below cannot fail; such a row is a
                // root unless some earlier function code trims to "".
                info.setParentcode("");
            }
            String parentcode = info.getParentcode().trim();
            String vid = info.getFunccode().trim();

            // Every button row is scanned for every function, so a function gathers all its
            // buttons, whatever order the button rows come in.
            for (SysRoleButtonModel rButton : blist) {
                if (rButton.getFunccode().equals(vid)) {
                    rButton.setRoleid(roleid);
                    Map<String, String> allButtons = info.getAllButtons();
                    if (allButtons == null) {
                        allButtons = new HashMap<String, String>();
                        info.setAllButtons(allButtons);
                    }

                    // allButtons is keyed by button id, so a repeated id keeps only the last name
                    // seen.
                    allButtons.put(rButton.getButtonid(), rButton.getButtonname());
                    List<String> checkedButtons = info.getCheckedButtons();
                    if (checkedButtons == null) {
                        checkedButtons = new ArrayList<String>();
                        info.setCheckedButtons(checkedButtons);
                    }

                    // Only buttons whose authflag is "1" are marked as checked; others still
                    // appear in allButtons.
                    if (rButton.getAuthflag().equals("1")) {
                        checkedButtons.add(rButton.getButtonid());
                    }
                }
            }

            // Example: rows A (parent ""), B (parent A), C (parent B) give rslist [A], with B
            // under A and C under B; if B came before A, B would be a second root.
            if (!parentMap.containsKey(parentcode)) {
                rslist.add(info);
            } else {
                SysRoleRightModel cinfo = parentMap.get(parentcode);
                List<SysRoleRightModel> children = cinfo.getChildren();
                if (children == null) {
                    // The children list is created on first use, so a leaf keeps a null children
                    // list.
                    children = new ArrayList<SysRoleRightModel>();
                }
                children.add(info);
                cinfo.setChildren(children);
            }
            // The entry is keyed by trimmed function code; a repeated code replaces the earlier
            // node, and later children attach to the newer one.
            parentMap.put(vid, info);
        }
        return rslist;
    }

    /**
     * 角色权限保存
     *
     * @param request
     * @param roleid
     * @param list
     */
    public void roleRightsave(HttpServletRequest request, String roleid, List<SysRoleRightModel> list) {
        // Saving is a full replace: every right and button flag of the role is deleted first, and
        // only entries checked in list are written back.
        sysRoleRightMapper.deleteRoleRight(roleid);
        sysRoleButtonMapper.deleteFlag(roleid);

        // The scope is recomputed for the session that sends the save request, using its active
        // user.
        String token = AuthUtil.getTokenValue(request);
        ActiveUser user = authCacheService.readActiveUser(token);
        Map<String, Map<String, String>> dataScopeMap = new HashMap<String, Map<String, String>>();
        for (SysRoleRightModel sysRole : list) {
            // Only entries whose checks is "1" are stored, with their checked buttons as authflag
            // "1" rows; a null checkedButtons list stores the right without buttons.
            if ("1".equals(sysRole.getChecks())) {
                if (sysRole.getCheckedButtons() != null) {
                    for (String buttonid : sysRole.getCheckedButtons()) {
                        SysRoleButtonModel sysRoleButton = new SysRoleButtonModel();
                        sysRoleButton.setRoleid(roleid);
                        sysRoleButton.setFunccode(sysRole.getFunccode());
                        sysRoleButton.setButtonid(buttonid);
                        sysRoleButton.setAuthflag("1");
                        sysRoleButtonMapper.insertFlag(sysRoleButton);
                    }
                }
                sysRole.setRoleid(roleid);
                sysRoleRightMapper.addRoleRight(sysRole);
            }
            // 重新计算每个功能的数据范围并缓存
            Map<String, String> retMap = dealDataScope(sysRole.getFunccode(), user);
            // This runs for checked and unchecked entries alike, so every function in list gets a
            // fresh scope in the map stored below.
            dataScopeMap.put(sysRole.getFunccode(), retMap);
        }
        authCacheService.storeDataScope(token, dataScopeMap);
    }

    /**
     * 获取当前用户权限按钮
     *
     * @param account
     * @param funccode
     * @return
     */
    public List<SysRoleButtonModel> queryRigBut(String account, String funccode) {
        // Account and function code are carried to the mapper inside a button model used only as a
        // query parameter.
        SysRoleButtonModel sysRoleButton = new SysRoleButtonModel();
        sysRoleButton.setAccount(account);
        sysRoleButton.setFunccode(funccode);
        return sysRoleButtonMapper.queryRigBut(sysRoleButton);
    }

    // 数据范围常量
    private static String datascope_all = "all"; // 所有
    private static String datascope_head = "headOffice"; // 总部
    private static String datascope_cud = "curSupSubOrg"; // 当前及上下级
    private static String datascope_cd = "curSubOrg"; // 当前及下级
    private static String datascope_cut = "curDeptOrg"; // 当前用户部门及本级
    private static String datascope_cu = "curOrg"; // 当前用户本级
    private static String datascope_s = "curUser"; // 本人
    /**
     * The scope constants above are compared with the noun value read in dealDataScope; these two
     * are instead the keys of the map it returns.
     */
    private static String datascope_user = "datascope_user";
    private static String datascope_org = "datascope_org";

    /**
     * 数据权限-机构sql
     */
    public String getOrgScope(HttpServletRequest request) {
        // Gives the organization subquery for the requested function. It is null when the map has
        // no org key, for instance for a self-only scope; "" means no organization filter.
        Map<String, String> dataMap = getDataScope(request);
        if (dataMap == null) {
            return null;
        }
        return dataMap.get(datascope_org);
    }

    /**
     * 数据权限-用户Id
     */
    public String getUserScope(HttpServletRequest request) {
        // Gives the account to filter by. It is null when the scope is organization based.
        Map<String, String> dataMap = getDataScope(request);
        if (dataMap == null) {
            return null;
        }
        return dataMap.get(datascope_user);
    }

    /**
     * 获取当前用户权限范围
     */
    private Map<String, String> getDataScope(HttpServletRequest request) {
        String token = AuthUtil.getTokenValue(request);
        ActiveUser user = authCacheService.readActiveUser(token);
        Map<String, Map<String, String>> dataScopeMap = authCacheService.readDataScope(token);
        // 缓存中没有数据范围时新建
        if (dataScopeMap == null) {
            dataScopeMap = new HashMap<String, Map<String, String>>();
        }

        // The access check's result is used as the function code; an empty result or "success"
        // yields an empty map, so both scope getters return null.
        String funcCode = AuthUtil.isAccessUrl(authCacheService, request);
        Map<String, String> retMap = new HashMap<String, String>();
        if (StringUtils.isNotEmpty(funcCode) && !funcCode.equals("success")) {
            if (!dataScopeMap.containsKey(funcCode)) {
                // 计算该功能的数据范围并写入缓存
                retMap = dealDataScope(funcCode, user);
                // On a cache miss, the computed scope is added and the whole map is written back.
                // A cached entry is returned as-is until something stores a new map for this
                // token.
                dataScopeMap.put(funcCode, retMap);
                authCacheService.storeDataScope(token, dataScopeMap);
            }else{
                retMap = dataScopeMap.get(funcCode);
            }
        }
        return retMap;
    }

    /**
     * 用户权限处理
     *
     * @param fcode
     * @param user
     */
    private Map<String, String> dealDataScope(String fcode, ActiveUser user) {
        // 取得角色权限下属最大权限
        SysNounModel nounWithoutDepttype = null;
        SysNounModel nounWithDepttype = null;

        // 取得无部门类型数据范围权限
        if ("mysql".equals(SystemUtil.getDbType())) {
            // The same lookup is run for depttype flag "0" and flag "1", switching to the MySQL
            // query when the database type is "mysql".
            nounWithoutDepttype = sysRoleRightMapper.getDataScopeMysql(user.getAccount(), fcode, "0");
        } else {
            nounWithoutDepttype = sysRoleRightMapper.getDataScope(user.getAccount(), fcode, "0");
        }
        // 取得有部门类型数据范围权限
        if ("mysql".equals(SystemUtil.getDbType())) {
            nounWithDepttype = sysRoleRightMapper.getDataScopeMysql(user.getAccount(), fcode, "1");
        } else {
            nounWithDepttype = sysRoleRightMapper.getDataScope(user.getAccount(), fcode, "1");
        }

        String scopeWithoutDepttype = "";
        String orderWithoutDepttype = "";
        String scopeWithDepttype = "";
        String orderWithDepttype = "";

        if (nounWithoutDepttype != null) {
            scopeWithoutDepttype = nounWithoutDepttype.getNounvalue();
            // Orders are kept as strings, so the comparison further down is lexicographic; "10"
            // sorts before "9".
            orderWithoutDepttype = nounWithoutDepttype.getNounorder().toString();
        }
        if (nounWithDepttype != null) {
            scopeWithDepttype = nounWithDepttype.getNounvalue();
            orderWithDepttype = nounWithDepttype.getNounorder().toString();
        }

        Map<String, String> retmap = new HashMap<String, String>();
        // The concatenation tests both scopes at once. If neither noun is found, the filter falls
        // back to the user's own account.
        String str = scopeWithoutDepttype + scopeWithDepttype;
        if (StringUtils.isEmpty(str)) {
            retmap.put(datascope_user, user.getAccount());
            return retmap;
        }
        // 本人范围只能看到自己的数据，对应用户ID条件
        if (datascope_s.equals(str) || (datascope_s + datascope_s).equals(str)) {
            // Reached only when every scope found is curUser, e.g. "curUser" or "curUsercurUser";
            // a mix such as "curUsercurOrg" goes to the org branch, where the curUser half yields
            // "".
            retmap.put(datascope_user, user.getAccount());
        } else {
            // 与机构有关权限
            String finalSql = "";
            // 查找机构过滤条件（无部门）
            String sql1 = getScopeSql(scopeWithoutDepttype, false, user);
            // 查找机构过滤条件（有部门）
            String sql2 = "";
            // 如果无部门的权限排序高于有部门的排序
            if (StringUtils.isEmpty(orderWithoutDepttype) || orderWithoutDepttype.compareTo(orderWithDepttype) > 0) {
                // The dept-type part is added only when the plain order is empty or compares
                // greater. Example: orders "3" and "5" give "3".compareTo("5") < 0, so only sql1
                // is used. A missing dept-type noun has order "", and any non-empty order compares
                // greater than "".
                sql2 = getScopeSql(scopeWithDepttype, true, user);
            }
            // 合并sql
            // With both parts empty the org condition is "", the same result as an "all" scope
            // without dept type.
            if (StringUtils.isEmpty(sql1)) {
                finalSql = sql2;
            } else if (StringUtils.isEmpty(sql2)) {
                finalSql = sql1;
            } else {
                // "union all" keeps codes that both parts return.
                finalSql = sql1 + " union all " + sql2;
            }
            // The value is SQL text that selects organization codes, built from the user's org
            // codes and the dept type.
            retmap.put(datascope_org, finalSql);
        }
        return retmap;
    }

    /**
     * 获取部门权限
     *
     * @param scope  权限范围
     * @param bline  是否取部门类型=>是否有depttype条件
     * @param user   当前登录用户
     * @return
     */
    private String getScopeSql(String scope, boolean bline, ActiveUser user) {
        String retStr = "";
        // 获取当前用户所属组织
        String udeptcode = user.getOrgCode();
        // The current organization's depttype is looked up on every call, even when the scope
        // turns out to be curUser or all without dept type.
        String deptType = sysOrganizationMapper.queryOne(user.getCurOrgCode()).getDepttype();

        // Self scope has no organization part; the caller filters by account instead.
        if (datascope_s.equals(scope)) { // 本人
            return "";
        }
        // 从用户权限信息中查找机构过滤条件
        if (datascope_all.equals(scope)) { // 所有
            if (bline) {
                // With dept type, "all" means every organization of the current org's depttype;
                // without it, "" means no restriction.
                retStr = "select orgz.orgcode from sys_organization orgz  where orgz.depttype = '" + deptType + "'";
            } else {
                return "";
            }
        } else if (datascope_head.equals(scope)) { // 总部
            if (bline) {
                // Head office scope selects the underorg codes related to the user's head office
                // code in sys_orgrelational, narrowed by depttype when bline is set.
                retStr = "select orgl.underorg from sys_orgrelational orgl inner join sys_organization orgz on orgl.underorg=orgz.orgcode where orgl.orgcode = '" + user.getHeadOfficeCode()
                        + "' and orgz.depttype = '" + deptType + "'";
            } else {
                retStr = "select orgl.underorg from sys_orgrelational orgl where orgl.orgcode = '" + user.getHeadOfficeCode()
                        + "'";
            }
        } else if (datascope_cud.equals(scope)) { // 当前部门及上下级
            // Combines the rows below the user's org with the rows above it; the upward half
            // excludes the org's own code.
            if (bline) {
                // 当前部门对应的上下级部门（有部门）
                retStr = "select orgl.underorg from sys_orgrelational orgl inner join sys_organization orgz on orgl.underorg=orgz.orgcode where orgl.orgcode = '" + udeptcode
                        + "' and orgz.depttype = '" + deptType + "' " +
                        "union select orgl2.orgcode from sys_orgrelational orgl2 inner join sys_organization orgz2 on orgl2.orgcode=orgz2.orgcode where orgl2.underorg = '"
                        + udeptcode + "' and orgl2.orgcode <> '" + udeptcode + "' and orgz2.depttype = '" + deptType + "'";
            } else {
                // 当前部门对应的上下级部门（无部门）
                retStr = "select orgl.underorg from sys_orgrelational orgl where orgl.orgcode = '" + udeptcode
                        + "' union select orgz.orgcode from sys_orgrelational orgz where orgz.underorg = '" + udeptcode
                        + "' and orgz.orgcode <> '" + udeptcode + "' ";
            }
        } else if (datascope_cd.equals(scope)) {   // 当前部门及下级
            if (bline) {
                retStr = "select orgl.underorg from sys_orgrelational orgl inner join sys_organization orgz on orgl.underorg=orgz.orgcode where orgl.orgcode = '" + udeptcode
                        + "' and orgz.depttype = '" + deptType + "'";
            } else {
                // 当前部门对应的所有下级部门（无部门）
                retStr = "select orgl.underorg from sys_orgrelational orgl where orgl.orgcode = '" + udeptcode
                        + "'";
            }
        } else if (datascope_cut.equals(scope)) {  // 当前用户部门及本级
            if (bline) {
                // The dept-type row of the user's org is combined with the current org code as a
                // literal, which is included without a depttype check.
                retStr = "select orgcode from sys_organization where orgcode = '" + udeptcode + "' and depttype = '" + deptType
                        + "' union select '" + user.getCurOrgCode() + "' from dual";
            } else {
                retStr = "select '" + udeptcode + "' from dual union select '" + user.getCurOrgCode()
                        + "' from dual";
            }
        } else if (datascope_cu.equals(scope)) {  // 当前用户本级
            if (bline) {
                // With dept type the current org code is used; without it, the user's own org
                // code.
                retStr = "select '" + user.getCurOrgCode() + "' from dual";
            } else {
                retStr = "select '" + udeptcode + "' from dual";
            }
        }
        // A scope matching none of the known values returns "".
        return retStr;
    }

    /**
     * 判断用户是否被日切拦截
     *
     * @param user
     * @return true:被拦截；false:不被拦截
     */
    public boolean isBatchLogon(ActiveUser user) {
        // 日切拦截id
        String batchOffStepId = AdminUtil.queryParamProp("BATCHOFFSTEPID", "BATCHOFFSTEPID");
        // The intercept step id is read from parameter settings and used with the user's head
        // office code to look up the intercept state.
        LogUtil.logger.debug("批次拦截ID:" + batchOffStepId);
        // 查询日切拦截信息表中用户所属机构日切拦截是否开启
        int isBatch = BatchTools.getBatchService().queryBatchInterceptCodi(user.getHeadOfficeCode(), batchOffStepId);
        // 判断日切拦截是否开启
        if (isBatch == 0) {
            // 未开启日切拦截
            return false;
        } else {
            // 开启日切拦截,判断是否跑批人员
            String isBatchRunRole = AdminUtil.queryParamValue("isBatchRunRole");
            // The configured value is a comma-separated role list; each entry is matched exactly,
            // without trimming, against the user's roles, and any match lets the user through.
            String[] role = isBatchRunRole.split(",");
            for (int i = 0; i < role.length; i++) {
                if (user.getRoleList().contains(role[i])) {
                    return false;
                }
            }
            // 当前用户不是允许进入拦截人员
            return true;
        }

    }

    /**
     * 根据机构编码查找机构类型
     *
     * @param orgcode
     * @return
     */
    public String queryOrgtype(String orgcode) {
        // Looks up by a model with only orgcode set, unlike the code-only queryOne call in
        // getScopeSql.
        SysOrganizationModel md = new SysOrganizationModel();
        md.setOrgcode(orgcode);
        md = sysOrganizationMapper.queryOne(md);
        return md.getOrgtype();
    }
}
