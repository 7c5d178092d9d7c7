package com.almevel.admin.rolemanage.mapper;

import com.almevel.admin.rolemanage.model.SysRoleModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysRoleMapper<T> extends BaseMapper<T> {
    /**
     * 作用域校验
     * @param model
     * @return
     */
    public List<T> queryByNameInUseScope(T model);

    /**
     * 删除当前登录账号下角色
     * @param account
     */
    public void deleteAllBYAccount(@Param("account") String account);

    /**
     * 删除角色用户关系
     * @param roleid
     */
    public void deleteUserRole(String roleid);

    /**
     * 清除角色和用户的关系
     * @param account,orgcode
     */
    public void clearRelRoleByAccount(@Param("account") String account, @Param("orgcode") String orgcode);

    /**
     * 根据角色编码清除角色和功能对应关系
     * @param roleid
     */
    public void clearRelFuncByRole(String roleid);

    /**
     * 根据功能编码清除角色和功能对应关系
     * @param funccode
     */
    public void clearRelRoleByFunc(String funccode);

    /**
     * 根据账号和机构获取用户角色列表
     * @param account,orgcode
     * @return
     */
    public List<SysRoleModel> getUserDataList(@Param("account") String account, @Param("orgcode") String orgcode);

    /**
     * 查询用户表中所有角色不重复列表
     * @return
     */
    public List<SysRoleModel> queryRoleList();

    /**
     * 根据角色列表查询对应的角色名称
     * 
     * @param roleListStr
     * @return 系统名称、角色名称
     */
    public List<String> queryRoleType(@Param("roleListStr") String roleListStr);

}
