/*
 * Manages user accounts where one login name may have accounts in several organisations that share
 * password and personal data. It builds cached login sessions for pushed tokens, saves and deletes
 * users with their roles and head pictures, keeps per-user common menus, and changes or resets
 * passwords. Every password is stored as a digest of login name plus password, and updatePsw
 * writes it to all accounts of that login name at once. Password changes check the history table,
 * then append to it and trim it.
 */
package com.almevel.admin.usermanage.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.attachmanage.model.SysAttachMentModel;
import com.almevel.admin.attachmanage.service.AttachManageService;
import com.almevel.admin.commonmenu.mapper.CommonMenuMapper;
import com.almevel.admin.commonmenu.model.CommonMenuModel;
import com.almevel.admin.funmanage.service.FunInfoManageService;
import com.almevel.admin.orgmanage.model.SysOrganizationModel;
import com.almevel.admin.orgmanage.service.OrgManageService;
import com.almevel.admin.rolemanage.mapper.SysRoleMapper;
import com.almevel.admin.rolemanage.model.SysRoleModel;
import com.almevel.admin.usermanage.mapper.SysPwdRecordMapper;
import com.almevel.admin.usermanage.mapper.SysUserMapper;
import com.almevel.admin.usermanage.model.SysPwdRecordModel;
import com.almevel.admin.usermanage.model.SysUserModel;
import com.almevel.common.auth.AuthCacheService;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseService;
import com.almevel.common.base.TableData;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.CipherUtil;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;

import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 用户管理service
 */
@Service
public class UserManageService extends BaseService<SysUserModel> {

	/**
	 * 用户头像的附件大类
	 */
	private static final String USER_HEAD_PIC = "userheadpic";

	@Autowired
	private SysUserMapper<SysUserModel> sysUserMapper;

	@Autowired
	private SysPwdRecordMapper<SysPwdRecordModel> sysPwdRecordMapper;

	@Autowired
	private CommonMenuMapper<CommonMenuModel> commonMenuMapper;

	@Autowired
	private SysRoleMapper<SysRoleModel> sysRoleMapper;

	@Autowired
	private OrgManageService orgManageService;

	@Autowired
	private FunInfoManageService funInfoManageService;

	@Autowired
	private AttachManageService attachManageService;

	/**
	 * Holds the token-to-user and account-to-token entries written by addUserSession.
	 */
	@Autowired
	private AuthCacheService authCacheService;

	/**
	 * Runs the error-count reset in its own transaction; see updatepwd.
	 */
	@Autowired
	private UserManageNewTransService userManageNewTransService;

	/**
	 * 密码摘要算法（同 UserPasswordInitService）
	 */
	@Value("${logic.PasswordEncryption}")
	private String passwordEncryption;

	@Override
	public SysUserMapper<SysUserModel> getMapper() {
		return sysUserMapper;
	}

	/**
	 * 人脸服务推送的用户会话：根据登录名生成登录用户信息，并将其、可访问的URL和账号对应的Token放入缓存
	 * 
	 * @param loginname 登录名
	 * @param token     Token
	 */
	public void addUserSession(String loginname, String token) {
		// 登录名或Token为空时不生成会话
		if (StringUtil.isEmpty(loginname) || StringUtil.isEmpty(token)) {
			return;
		}
		SysUserModel cond = new SysUserModel();
		cond.setLoginname(loginname);
		// 同一登录名可对应多个机构账号，取第一个机构登录
		List<SysUserModel> userList = getMapper().queryByloginname(cond);
		// An unknown login name is rejected before anything is cached.
		if (userList.isEmpty()) {
			throw new BusinessException("用户[" + loginname + "]不存在");
		}
		// The first account's organisation becomes the current organisation for the login query.
		cond.setCurOrgCode(userList.get(0).getOrgcode());
		SysUserModel user = queryLoginUser(cond);

		ActiveUser activeUser = new ActiveUser();
		activeUser.setAccount(user.getAccount());
		activeUser.setLoginname(user.getLoginname());
		activeUser.setUserName(user.getCnname());
		activeUser.setOrgCode(user.getOrgcode());
		activeUser.setOrgName(user.getOrgname());
		activeUser.setCurOrgCode(user.getCurOrgCode());
		activeUser.setOrgtype(user.getOrgtype());
		activeUser.setDepttype(user.getDepttype());
		// Roles come from queryAllRole with the loaded user as condition.
		activeUser.setRoleList(getMapper().queryAllRole(user));

		// 所属总部：上级机构中机构类型为总部类型的机构，没有时（如根机构的用户）取根机构
		SysOrganizationModel headOffice = orgManageService.queryUpperOrg(user.getOrgcode(),
				AdminUtil.queryParamValue("TOPORGTYPE"));
		if (headOffice != null) {
			activeUser.setHeadOfficeCode(headOffice.getOrgcode());
		} else {
			activeUser.setHeadOfficeCode(AdminUtil.queryRootOrgCode());
		}

		// 用户可访问的URL放入缓存
		funInfoManageService.getUserFun(activeUser.getAccount(), activeUser.getOrgtype(), activeUser.getOrgCode(),
				token);
		// 账号对应的当前登录Token
		authCacheService.storeUserToken(activeUser.getAccount(), token);
		// 登录用户信息最后放入缓存，读到它时会话的其他信息都已就绪
		authCacheService.storeActiveUser(token, activeUser);
	}

	/**
	 * 按数据库类型查询登录用户及其机构信息
	 */
	private SysUserModel queryLoginUser(SysUserModel cond) {
		String dbType = SystemUtil.getDbType();
		// mysql and db2 get their own queries; any other type, including null, uses the generic
		// query.
		if ("mysql".equals(dbType)) {
			return getMapper().queryLoginMysql(cond);
		} else if ("db2".equals(dbType)) {
			return getMapper().queryLoginDB2(cond);
		}
		return getMapper().queryLogin(cond);
	}

	/**
	 * 用户列表分页查询（数据权限条件 scopeorg、scopeuser 由调用方设置）
	 */
	public TableData<SysUserModel> queryPageList(SysUserModel model) {
		return queryPage(model);
	}

	/**
	 * 删除用户，同时删除用户的角色关系和头像
	 */
	public void delete(List<SysUserModel> beanList) {
		// Each user's account row, role links and head pictures are removed in the same pass,
		// keyed by account.
		for (SysUserModel bean : beanList) {
			getMapper().delete(bean.getAccount());
			sysRoleMapper.deleteAllBYAccount(bean.getAccount());
			attachManageService.deleteSubType(USER_HEAD_PIC, bean.getAccount());
		}
	}

	/**
	 * 查询用户详细信息，没有查询到时返回空的用户信息
	 */
	public SysUserModel queryDetail(SysUserModel model) {
		SysUserModel data = getMapper().queryOne(model);
		// Returning an empty model instead of null lets callers read fields without a null check.
		if (data == null) {
			data = new SysUserModel();
		}
		return data;
	}

	/**
	 * 重置用户密码为初始密码（参数INITPASSWORD）
	 */
	public void resetUserPwd(List<SysUserModel> beanList) {
		// The initial password is read once and digested per user, since the digest includes each
		// login name; e.g. users a and b with initial 123 get digests of 'a123' and 'b123'.
		String initPassword = AdminUtil.queryParamValue("INITPASSWORD");
		for (SysUserModel bean : beanList) {
			bean.setPsw(digestPwd(bean.getLoginname(), initPassword));
			bean.setModifypwdate(DateUtil.getcurDate());
			// updatePsw updates by login name, so resetting one account resets every account
			// sharing it.
			updatePsw(bean);
		}
	}

	/**
	 * 保存用户（多机构）：同一登录名的各机构账号共用密码和个人信息
	 */
	public void save(SysUserModel bean) {
		if (isInsert(bean)) {
			SysUserModel cond = new SysUserModel();
			cond.setLoginname(bean.getLoginname());
			List<SysUserModel> userList = getMapper().queryByloginname(cond);
			// 登录名已有其他机构账号时沿用其密码
			if (!userList.isEmpty()) {
				// The copied digest was built from the same login name, so it stays valid for the
				// new account.
				bean.setPsw(userList.get(0).getPsw());
				bean.setModifypwdate(userList.get(0).getModifypwdate());
			}
			bean.setCreattime(DateUtil.getCurTime());
			getMapper().insert(bean);
		} else {
			getMapper().update(bean);
			// Only updates can move a user between organisations, so only they clear old roles.
			clearOldOrgRole(bean);
		}
		// 同步同一登录名下其他机构账号的个人信息
		getMapper().updateNotEmptyByloginname(bean);
	}

	/**
	 * 保存用户（单机构）
	 */
	public void saveOld(SysUserModel bean) {
		if (isInsert(bean)) {
			bean.setCreattime(DateUtil.getCurTime());
			getMapper().insert(bean);
		} else {
			getMapper().update(bean);
			clearOldOrgRole(bean);
		}
	}

	/**
	 * 用户更换机构后清除其在原机构的角色
	 */
	private void clearOldOrgRole(SysUserModel bean) {
		// Runs only when oldorgcode is given and differs; e.g. old ORG1, new ORG2 clears the
		// account's roles in ORG1 only.
		if (StringUtil.isNotEmpty(bean.getOldorgcode()) && !bean.getOldorgcode().equals(bean.getOrgcode())) {
			sysRoleMapper.clearRelRoleByAccount(bean.getAccount(), bean.getOldorgcode());
		}
	}

	/**
	 * 保存当前登录用户的常用功能
	 * 
	 * @param menucodes 功能编码，逗号分隔
	 */
	public void saveCommonmenu(String menucodes) {
		ActiveUser user = ActiveUserService.readActiveUser();
		// The whole list is deleted first, so an empty or blank menucodes clears it.
		commonMenuMapper.deleteCommonmenu(user);
		List<CommonMenuModel> list = new ArrayList<>();
		if (StringUtil.isNotEmpty(menucodes)) {
			// e.g. ' A, ,B ' yields menus A and B: blank entries are skipped and codes trimmed;
			// duplicates are not removed.
			for (String menucode : menucodes.split(",")) {
				if (StringUtil.isNotEmpty(menucode.trim())) {
					CommonMenuModel menu = new CommonMenuModel();
					menu.setUserid(user.getAccount());
					menu.setMenucode(menucode.trim());
					list.add(menu);
				}
			}
		}
		// The batch insert is skipped for an empty list.
		if (!list.isEmpty()) {
			commonMenuMapper.insertCommonmenu(list);
		}
	}

	/**
	 * 显示用户头像：没有指定附件名称时取该用户的第一个头像附件
	 */
	public void showImage(HttpServletResponse response, SysAttachMentModel atta) {
		// With no name given the first attachment found is used; if there is none nothing is
		// written to the response.
		if (StringUtil.isEmpty(atta.getAttachname())) {
			List<SysAttachMentModel> fileList = attachManageService.queryFileList(atta);
			if (fileList.isEmpty()) {
				return;
			}
			atta.setAttachname(fileList.get(0).getAttachname());
		}
		attachManageService.download(atta, response);
	}

	/**
	 * 当前登录用户修改密码：原密码需正确（正确时密码错误次数清零），
	 * 新密码不能与最近使用过的密码（参数PWDRECORDFREQ次）相同
	 */
	public void updatepwd(String oldPwd, String newPwd) {
		ActiveUser activeUser = ActiveUserService.readActiveUser();
		SysUserModel user = getMapper().queryOne(activeUser.getAccount());
		String loginname = user.getLoginname();

		// The stored digest is compared with a fresh digest of login name plus the old password.
		if (!digestPwd(loginname, oldPwd).equals(user.getPsw())) {
			throw new BusinessException("原密码不正确");
		}
		// 原密码正确，密码错误次数清零（新事务，须在本事务更新该用户之前执行，否则等待行锁）
		userManageNewTransService.changePwdNum(loginname, 0);

		String newPsw = digestPwd(loginname, newPwd);
		SysPwdRecordModel record = new SysPwdRecordModel();
		record.setLoginname(loginname);
		// PWDRECORDFREQ must be an integer string, else Integer.valueOf throws
		// NumberFormatException; e.g. 5 checks the last five passwords.
		record.setFreq(Integer.valueOf(AdminUtil.queryParamValue("PWDRECORDFREQ")));
		List<String> lastPswList = sysPwdRecordMapper.selectlastrecord(record);
		// History holds digests, so comparing digests detects reuse without the plain text.
		if (lastPswList.contains(newPsw)) {
			throw new BusinessException("新密码不能与最近" + record.getFreq() + "次使用过的密码相同");
		}

		user.setPsw(newPsw);
		user.setModifypwdate(DateUtil.getcurDate());
		updatePsw(user);

		// 记录密码历史，只保留最近的次数
		record.setPsw(newPsw);
		record.setUpdatetime(DateUtil.getCurTime());
		sysPwdRecordMapper.insert(record);
		sysPwdRecordMapper.deleteLastRecord(record);
	}

	/**
	 * 密码摘要：登录名+密码（同 UserPasswordInitService）
	 */
	private String digestPwd(String loginname, String pwd) {
		// Adding the login name gives different digests for the same password under different
		// login names; the algorithm name comes from logic.PasswordEncryption.
		return CipherUtil.digest(loginname + pwd, passwordEncryption);
	}

	/**
	 * 更新密码：密码按登录名生成，同一登录名的所有机构账号一起更新
	 */
	private void updatePsw(SysUserModel bean) {
		// The model must carry loginname and psw; every account with that login name receives the
		// same digest.
		getMapper().updatepwdByloginname(bean);
	}
}
