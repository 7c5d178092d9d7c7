/*
 * Serializable holder of the signed-in user's account, names, organisation codes and types, and
 * role list, with plain getters and setters and no other logic. Since instances go into the cache,
 * every field value, including the contents of roleList, has to serialize.
 */
package com.almevel.common.login;

import java.io.Serializable;
import java.util.List;

/**
 * 当前登录用户，会话建立时写入缓存（auth::active_user:令牌），每次请求按令牌读出
 */
public class ActiveUser implements Serializable {

    /**
     * Fixed, so instances cached before a recompile still deserialize as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String account;
    private String loginname;
    private String userName;
    private String orgCode;
    private String orgName;
    private String curOrgCode;
    private String orgtype;
    private String depttype;
    /** 用户所属总行（TOPORGTYPE 类型的上级机构） */
    private String headOfficeCode;
    /**
     * Serialized with whatever List implementation the setter received, and that implementation
     * must itself be Serializable.
     */
    private List<String> roleList;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getCurOrgCode() {
        return curOrgCode;
    }

    public void setCurOrgCode(String curOrgCode) {
        this.curOrgCode = curOrgCode;
    }

    public String getOrgtype() {
        return orgtype;
    }

    public void setOrgtype(String orgtype) {
        this.orgtype = orgtype;
    }

    public String getDepttype() {
        return depttype;
    }

    public void setDepttype(String depttype) {
        this.depttype = depttype;
    }

    public String getHeadOfficeCode() {
        return headOfficeCode;
    }

    public void setHeadOfficeCode(String headOfficeCode) {
        this.headOfficeCode = headOfficeCode;
    }

    public List<String> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<String> roleList) {
        this.roleList = roleList;
    }
}
