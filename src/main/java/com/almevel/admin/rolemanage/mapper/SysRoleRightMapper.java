/*
 * MyBatis mapper for role-to-function rights. It adds one right, deletes rights by role or by
 * function code, and reads a role's full menu tree. It also looks up a user's data scope for a
 * function and a dictionary type, with a separate statement for MySQL.
 */
package com.almevel.admin.rolemanage.mapper;

import com.almevel.admin.nounmanage.model.SysNounModel;
import com.almevel.admin.rolemanage.model.SysRoleRightModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Generic in T through BaseMapper, while these methods use SysRoleRightModel and SysNounModel
 * directly.
 */
public interface SysRoleRightMapper<T> extends BaseMapper<T> {
    /**
     * 新增
     * @param roleRight
     */
    public void addRoleRight(SysRoleRightModel roleRight);

    /**
     * 删除角色权限关系
     * @param roleid
     */
    public void deleteRoleRight(String roleid);

    /**
     * 根据功能编码清除角色和功能对应关系
     * @param funccode
     */
    public void deleteRelRoleByFunc(String funccode);

    /**
     * 根据角色获取菜单树：全部树
     * @param roleid
     * @return
     */
    public List<SysRoleRightModel> getFunTreeByRole(@Param("roleid") String roleid);

    /**
     * 根据用户账号，功能code，字典类型查询数据权限
     * @param account,funccode,bline
     * @return
     */
    public SysNounModel getDataScope(@Param("account") String account, @Param("funccode") String funccode, @Param("bline") String bline);

    /**
     * mysql根据用户账号，功能code，字典类型查询数据权限
     * @param account,funccode,bline
     * @return
     */
    public SysNounModel getDataScopeMysql(@Param("account") String account, @Param("funccode") String funccode, @Param("bline") String bline);
}
