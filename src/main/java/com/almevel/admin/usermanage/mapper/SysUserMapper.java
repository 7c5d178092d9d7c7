/*
 * MyBatis mapper for user records: it adds login lookups, role-member queries, password and
 * loginname-keyed updates, and an organisation list to the generic BaseMapper.
 */
package com.almevel.admin.usermanage.mapper;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.rolemanage.model.SysRoleModel;
import com.almevel.admin.usermanage.model.SysUserModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysUserMapper<T> extends BaseMapper<T> {
    T queryLogin(SysUserModel cond);

    T queryLoginDB2(SysUserModel cond);

    T queryLoginMysql(SysUserModel cond);

    List<String> getRoleUsers(@Param("roleid") String roleid, @Param("canselect") String canselect);

    List<SysUserModel> getRoleUsers1(SysRoleModel role);

    List<String> queryAllRole(SysUserModel model);

    int updateNotEmptyByloginname(SysUserModel bean);

    int updatepwd(SysUserModel bean);

    int updatepwdByloginname(SysUserModel bean);

    /**
     * For the same reason, loginname and orgcode are named here.
     */
    List<DictContent> queryManyOrg(@Param("loginname") String loginname, @Param("orgcode") String orgcode);

    List<SysUserModel> queryByloginname(SysUserModel model);

    int updateByLoginname(T bean);
}
