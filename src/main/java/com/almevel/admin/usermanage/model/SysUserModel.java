/*
 * Holds one user's account, contact, organization, post and certificate details as Strings, plus
 * paging fields from BasePageModel, with @Schema titles for the API documentation. Accessors only
 * read or write their own field, with no defaults, trimming or checks, so any field never set
 * stays null. Times such as creattime and modifypwdate are kept as text, not parsed into dates.
 */
package com.almevel.admin.usermanage.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "用户信息")
public class SysUserModel extends BasePageModel {
	/**
	 * 用户账号key
	 */
	@Schema(title = "用户账号")
	private String key;
	/**
	 * 用户账号
	 */
	@Schema(title = "用户账号")
	private String account;
	/**
	 * 用户名称
	 */
	@Schema(title = "用户名称")
	private String cnname;
	/**
	 * 密码
	 */
	@Schema(title = "密码")
	private String psw;
	/**
	 * 邮箱
	 */
	@Schema(title = "邮箱")
	private String email;
	/**
	 * 移动电话
	 */
	@Schema(title = "移动电话")
	private String mobile;
	/**
	 * 办公电话
	 */
	@Schema(title = "办公电话")
	private String tel;
	/**
	 * 用户状态
	 */
	@Schema(title = "用户状态")
	private String userState;
	/**
	 * 所属机构
	 */
	@Schema(title = "所属机构")
	private String orgcode;
	/**
	 * 是否已登录
	 */
	@Schema(title = "是否已登录")
	private String logOn;
	/**
	 * 创建时间
	 */
	@Schema(title = "创建时间")
	private String creattime;
	/**
	 * 修改密码的日期
	 */
	@Schema(title = "修改密码的日期")
	private String modifypwdate;
	/**
	 * 登录代码
	 */
	@Schema(title = "登录代码")
	private String loginname;
	/**
	 * 机构名称
	 */
	@Schema(title = "机构名称")
	private String orgname;

	/**
	 * 操作员当前部门或者机构
	 */
	@Schema(title = "操作员当前部门或者机构")
	private String curOrgCode;

	/**
	 * 操作员当前部门或者机构
	 */
	@Schema(title = "操作员当前部门或者机构")
	private String curOrgName;

	/**
	 * 操作员当前所属机构的级别
	 */
	@Schema(title = "操作员当前所属机构的级别")
	private String orgtype;

	/**
	 * 操作员当前所属部门的类型
	 */
	@Schema(title = "操作员当前所属部门的类型")
	private String depttype;

	private String scopeorg;
	private String scopeuser;

	/**
	 * 证件类型
	 * */
	@Schema(title = "证件类型")
	private String certtype;

	/**
	 * 证件号码
	 * */
	@Schema(title = "证件号码")
	private String certno;

	/**
	 * 用户编号(柜员号)
	 * */
	@Schema(title = "用户编号(柜员号)")
	private String tellerid;

	/**
	 * 行政职务
	 * */
	@Schema(title = "行政职务")
	private String admpost;

	/**
	 * 党务职务
	 * */
	@Schema(title = "党务职务")
	private String partypost;

	/**
	 * 业务岗位
	 * */
	@Schema(title = "业务岗位")
	private String busipost;

	/**
	 * 管理机构
	 * */
	@Schema(title = "管理机构")
	private String admorg;

	/**
	 * 管理机构名称
	 * */
	@Schema(title = "管理机构名称")
	private String admorgname;
	
	/**
	 * 修改前的机构
	 */
	@Schema(title = "修改前的机构")
	private String oldorgcode;
	
	/**
	 * dbtype is a plain String; nothing in this class limits it to a set of values.
	 */
	@Schema(title = "数据库类型")
	private String dbtype;
	
	/**
	 * 机构范围
	 */
	@Schema(title = "机构范围")
	private String dataScopeOrg;
	
	/**
	 * 用户
	 */
	@Schema(title = "用户")
	private String dataScopeAccount;


	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDbtype() {
		return dbtype;
	}

	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}

	/**
	 * dataScopeOrg and dataScopeAccount are independent of scopeorg and scopeuser; each pair is
	 * read and written only through its own accessors.
	 */
	public String getDataScopeOrg() {
		return dataScopeOrg;
	}

	public void setDataScopeOrg(String dataScopeOrg) {
		this.dataScopeOrg = dataScopeOrg;
	}

	public String getDataScopeAccount() {
		return dataScopeAccount;
	}

	public void setDataScopeAccount(String dataScopeAccount) {
		this.dataScopeAccount = dataScopeAccount;
	}

	/**
	 * oldorgcode is kept apart from orgcode; setting either one leaves the other as it was, so
	 * both codes can travel in the same object.
	 */
	public String getOldorgcode() {
		return oldorgcode;
	}

	public void setOldorgcode(String oldorgcode) {
		this.oldorgcode = oldorgcode;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getAdmorgname() {
		return admorgname;
	}

	public void setAdmorgname(String admorgname) {
		this.admorgname = admorgname;
	}

	public String getCerttype() {
		return certtype;
	}

	public void setCerttype(String certtype) {
		this.certtype = certtype;
	}

	public String getCertno() {
		return certno;
	}

	public void setCertno(String certno) {
		this.certno = certno;
	}

	public String getTellerid() {
		return tellerid;
	}

	public void setTellerid(String tellerid) {
		this.tellerid = tellerid;
	}

	public String getAdmpost() {
		return admpost;
	}

	public void setAdmpost(String admpost) {
		this.admpost = admpost;
	}

	public String getPartypost() {
		return partypost;
	}

	public void setPartypost(String partypost) {
		this.partypost = partypost;
	}

	public String getBusipost() {
		return busipost;
	}

	public void setBusipost(String busipost) {
		this.busipost = busipost;
	}

	public String getAdmorg() {
		return admorg;
	}

	public void setAdmorg(String admorg) {
		this.admorg = admorg;
	}

	public String getScopeorg() {
		return scopeorg;
	}

	public void setScopeorg(String scopeorg) {
		this.scopeorg = scopeorg;
	}

	public String getScopeuser() {
		return scopeuser;
	}

	public void setScopeuser(String scopeuser) {
		this.scopeuser = scopeuser;
	}

	public String getOrgtype() {
		return orgtype;
	}

	public void setOrgtype(String orgtype) {
		this.orgtype = orgtype;
	}

	/**
	 * curOrgCode and curOrgName are separate from orgcode and orgname, so one object can hold both
	 * at once with no link kept between them.
	 */
	public String getCurOrgCode() {
		return curOrgCode;
	}

	public void setCurOrgCode(String curOrgCode) {
		this.curOrgCode = curOrgCode;
	}

	public String getCurOrgName() {
		return curOrgName;
	}

	public void setCurOrgName(String curOrgName) {
		this.curOrgName = curOrgName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getCnname() {
		return cnname;
	}

	public void setCnname(String cnname) {
		this.cnname = cnname;
	}

	/**
	 * psw is stored and returned exactly as given; this class does no hashing or masking, so
	 * whatever a caller sets is what getPsw returns.
	 */
	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUserState() {
		return userState;
	}

	public void setUserState(String userState) {
		this.userState = userState;
	}

	public String getOrgcode() {
		return orgcode;
	}

	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}

	/**
	 * logOn is a String, not a boolean, so its values are whatever callers store, and null means
	 * it was never set.
	 */
	public String getLogOn() {
		return logOn;
	}

	public void setLogOn(String logOn) {
		this.logOn = logOn;
	}

	/**
	 * creattime is plain text; no format is enforced here.
	 */
	public String getCreattime() {
		return creattime;
	}

	public void setCreattime(String creattime) {
		this.creattime = creattime;
	}

	/**
	 * modifypwdate is likewise text, so any date comparison has to parse it first.
	 */
	public String getModifypwdate() {
		return modifypwdate;
	}

	public void setModifypwdate(String modifypwdate) {
		this.modifypwdate = modifypwdate;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	/**
	 * depttype and orgtype are independent Strings; nothing here keeps them consistent with
	 * orgcode or curOrgCode.
	 */
	public String getDepttype() {
		return depttype;
	}

	public void setDepttype(String depttype) {
		this.depttype = depttype;
	}

}
