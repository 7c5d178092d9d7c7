/*
 * Manages roles and their links to users, menu rights and buttons by ordering calls across five
 * injected mappers. Saving rejects a role name already found in the mapper's use scope. It then
 * either inserts the role with a creation date or updates it and clears the role's user and menu
 * links. Deleting removes each role's dependent links before the role row. The two link-saving
 * methods replace rather than merge: they drop every existing link for the role or account and
 * insert one row per list entry.
 */
package com.almevel.admin.rolemanage.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.rolemanage.mapper.SysRoleButtonMapper;
import com.almevel.admin.rolemanage.mapper.SysRoleMapper;
import com.almevel.admin.rolemanage.mapper.SysRoleRightMapper;
import com.almevel.admin.rolemanage.mapper.SysUserRoleMapper;
import com.almevel.admin.rolemanage.model.SysRoleButtonModel;
import com.almevel.admin.rolemanage.model.SysRoleModel;
import com.almevel.admin.rolemanage.model.SysRoleRightModel;
import com.almevel.admin.rolemanage.model.SysUserRoleModel;
import com.almevel.admin.usermanage.mapper.SysUserMapper;
import com.almevel.admin.usermanage.model.SysUserModel;
import com.almevel.common.base.BaseService;
import com.almevel.common.base.TableData;
import com.almevel.common.exception.BusinessException;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 角色管理接口
 */
@Service
public class RoleManageService extends BaseService<SysRoleModel> {

    @Autowired
    private SysRoleMapper<SysRoleModel> sysRoleMapper;

    @Autowired
    private SysRoleButtonMapper<SysRoleButtonModel> sysRoleButtonMapper;

    @Autowired
    private SysUserRoleMapper<SysUserRoleModel> sysUserRoleMapper;

    @Autowired
    private SysRoleRightMapper<SysRoleRightModel> sysRoleRightMapper;

    @Autowired
    private SysUserMapper<SysUserModel> sysUserMapper;


    /**
     * Supplies sysRoleMapper as the mapper BaseService works with, and the methods below also
     * reach it through getMapper().
     */
    @Override
    public SysRoleMapper<SysRoleModel> getMapper() {
        return sysRoleMapper;
    }

    /**
     * 保存角色
     *
     * @param sysRole
     */
    public void save(SysRoleModel sysRole) {
        List<SysRoleModel> roleList = getMapper().queryByNameInUseScope(sysRole);

        // The name check runs before isInsert, so it applies to updates as well as inserts. When
        // several roles match, only the first one's orgname appears in the message.
        if (!roleList.isEmpty()) {
            throw new BusinessException("当前角色名称已经由【" + roleList.get(0).getOrgname() + "】使用，请修改");
        }

        // 新增
        if (isInsert(sysRole)) {
            sysRole.setCreattime(AdminUtil.queryWorkDateStr());

            getMapper().insert(sysRole);
            // 更新
        } else {
            // After an update the role is left with no user or menu links until they are assigned
            // again.
            update(sysRole);
            // 清除用户角色关联关系
            sysUserRoleMapper.clearRelUserByRole(sysRole.getRoleid());
            // 清除角色菜单关联关系
            getMapper().clearRelFuncByRole(sysRole.getRoleid());
        }
    }

    /**
     * 删除角色
     *
     * @param list
     */
    public void delete(List<SysRoleModel> list) {
        // For each role in turn, the dependent rows are removed before the role row itself. An
        // empty list does nothing.
        for (SysRoleModel role : list) {
            // 删除所有用户关联角色
            getMapper().deleteUserRole(role.getRoleid());
            // 删除菜单权限
            sysRoleRightMapper.deleteRoleRight(role.getRoleid());
            // 更新角色中按钮解除角色使用标记
            sysRoleButtonMapper.deleteFlag(role.getRoleid());
            // 删除角色
            getMapper().delete(role.getRoleid());
        }
    }

    /**
     * 获取角色下所属人员编号
     *
     * @param roleid
     */
    public List<String> getRoleUsers(String roleid, String canselect) {
        // Only the exact string "can" is forwarded; "CAN", "" or null all pass null to the mapper.
        return sysUserMapper.getRoleUsers(roleid, "can".equals(canselect) ? "can" : null);
    }

    /**
     * 获取角色下所属人员
     *
     * @param sysRoleModel
     */
    public TableData<SysUserModel> getRoleUsers1(SysRoleModel sysRoleModel) {
        // This changes the caller's model, so the normalized value stays on the object after the
        // call returns.
        sysRoleModel.setCanselect("can".equals(sysRoleModel.getCanselect()) ? "can" : null);

        List<SysUserModel> roleUserList = sysUserMapper.getRoleUsers1(sysRoleModel);

        // Receives the same model that carried the filter, which as a BasePageModel can also hold
        // paging values.
        return buildPageResult(sysRoleModel, roleUserList);
    }

    /**
     * 角色下添加人员
     *
     * @param list   用户编号
     * @param roleid 角色编号
     */
    public void saveRoleUser(List<String> list, String roleid) {
        // 先删除所有用户关联关系
        getMapper().deleteUserRole(roleid);

        // Inserts one row per entry. An empty list leaves the role with no users, and an account
        // listed twice is inserted twice.
        for (String user : list) {
            SysUserRoleModel usRole = new SysUserRoleModel();
            usRole.setRoleid(roleid);
            usRole.setAccount(user);

            // 添加用户与角色关联
            sysUserRoleMapper.insertUserRole(usRole);
        }
    }

    /**
     * 获取用户已选角色
     *
     * @param account 用户编号
     * @param orgcode 机构编号
     */
    public List<SysRoleModel> getUserDataList(String account, String orgcode) {
        return getMapper().getUserDataList(account, orgcode);
    }

    /**
     * 用户角色配置中添加角色
     *
     * @param list
     * @param account
     */
    public void saveUserRole(List<SysRoleModel> list, String account) {
        // 先删除所有用户关联关系
        getMapper().deleteAllBYAccount(account);

        // Inserts one row per role. An empty list leaves the account with no roles, and a role
        // listed twice is inserted twice.
        for (SysRoleModel role : list) {
            SysUserRoleModel usRole = new SysUserRoleModel();
            usRole.setRoleid(role.getRoleid());
            usRole.setAccount(account);

            // 添加用户与角色关联
            sysUserRoleMapper.insertUserRole(usRole);
        }
    }

    /**
     * 获取一个角色类型
     *
     * @param list
     * @return
     */
    public String queryRoleType(List<String> list) {
        // Joins with a quote-comma-quote separator, so ["A","B"] becomes "A','B". A single entry
        // is returned unchanged, an empty list gives "", and a null list gives null.
        String roleListStr = StringUtils.join(list, "','");
        List<String> tmpList = sysRoleMapper.queryRoleType(roleListStr);
        // When the mapper returns several types only the first is returned, and when it returns
        // none the method returns null.
        if (tmpList.size() > 0) {
            return tmpList.get(0);
        }
        return null;
    }

}
