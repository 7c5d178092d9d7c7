/*
 * Carries one password record for a login name: the password value, when it was changed and a
 * count, plus paging fields inherited from BasePageModel. Each field is a nullable String or
 * Integer with a plain getter and setter.
 */
package com.almevel.admin.usermanage.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "密码信息")
public class SysPwdRecordModel extends BasePageModel {

    /**
     * 用户密码
     */
    @Schema(title = "用户密码")
    private String psw;
    /**
     * 登录代码
     */
    @Schema(title = "登录名")
    private String loginname;
    /**
     * 修改密码时间
     */
    @Schema(title = "修改密码时间")
    private String updatetime;
    
    /**
     * freq is a boxed Integer, so an unset count stays null rather than 0.
     */
    @Schema(title = "次数")
    private Integer freq;
    
	public String getPsw() {
		return psw;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}
	public String getLoginname() {
		return loginname;
	}
	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public Integer getFreq() {
		return freq;
	}
	public void setFreq(Integer freq) {
		this.freq = freq;
	}

    
    
}
