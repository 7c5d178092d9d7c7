/*
 * One system log row: function name, message, optional error text, and the request's account, IP,
 * URL and time, all kept as strings.
 */
package com.almevel.admin.syslogs.model;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "系统日志")
public class SysLogModel {

	@Schema(title = "功能名称")
	private String funcname; //功能名称
	@Schema(title = "日志信息")
	private String logmsg; //日志信息
	/**
	 * Filled with the exception's toString text, not a stack trace, by the log service.
	 */
	@Schema(title = "异常信息")
	private String errmsg; //异常信息
	/**
	 * Left null when no user is found for the request.
	 */
	@Schema(title = "操作人")
	private String account; //操作人
	@Schema(title = "IP地址")
	private String ip; //IP地址
	@Schema(title = "请求地址")
	private String url; //请求地址
	/**
	 * Set from DateUtil.getCurTime as a string, not a date type.
	 */
	@Schema(title = "记录时间")
	private String logtime; //记录时间

	public String getFuncname() {
		return funcname;
	}
	public void setFuncname(String funcname) {
		this.funcname = funcname;
	}
	public String getLogmsg() {
		return logmsg;
	}
	public void setLogmsg(String logmsg) {
		this.logmsg = logmsg;
	}
	public String getErrmsg() {
		return errmsg;
	}
	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLogtime() {
		return logtime;
	}
	public void setLogtime(String logtime) {
		this.logtime = logtime;
	}
}
