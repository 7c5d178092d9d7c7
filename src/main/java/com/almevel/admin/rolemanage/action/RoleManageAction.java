/*
 * Serves role administration as POST endpoints under /admin/rolemanage, because the class-level
 * mapping fixes the method for every handler. The endpoints list, view, check, save and delete
 * roles, bind users to roles, and assign menu rights and data-scope rights. Each handler passes
 * its body or query parameters to RoleManageService, RoleRightManageService or NounManageService
 * and returns what they give back. The controller adds little of its own: it fills in values from
 * the logged-in user read off the request, and it filters the data-scope dictionary by the role's
 * higher org type.
 */
package com.almevel.admin.rolemanage.action;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.nounmanage.service.NounManageService;
import com.almevel.admin.rolemanage.model.SysRoleModel;
import com.almevel.admin.rolemanage.model.SysRoleRightModel;
import com.almevel.admin.rolemanage.service.RoleManageService;
import com.almevel.admin.rolemanage.service.RoleRightManageService;
import com.almevel.admin.usermanage.model.SysUserModel;
import com.almevel.common.annotation.SysLog;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.TreeUtil;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 角色管理
 */

@Tag(name = "RoleManageAction", description = "角色管理")
@RestController
@RequestMapping(value = "/admin/rolemanage", method = RequestMethod.POST)
public class RoleManageAction extends BaseAction{
	/**
	 * Service behind the list, detail, existence check, save, delete and role-user endpoints.
	 */
	@Autowired
	private RoleManageService roleManageService;

	/**
	 * Service behind the menu tree, role-right saving and org type lookup.
	 */
	@Autowired
	private RoleRightManageService roleRightManageService;

	/**
	 * Supplies the DATASCOPE dictionary that queryDictList filters.
	 */
	@Autowired
	private NounManageService nounManageService;

	/**
	 * 查看角色列表
	 * 
	 * @param response
	 * @param request
	 * @param sysRole
	 * @return
	 */
	@Operation(operationId = "getDataList", summary = "查看角色列表", description = "参数：orgcode、rolename" +
			" 返回：角色列表Map<String, Object>")
	@ApiResponse(description = "角色列表")
    @RequestMapping("getDataList")
	public TableData<SysRoleModel> getDataList(HttpServletResponse response, HttpServletRequest request, @RequestBody SysRoleModel sysRole) {
		// Any orgtype the client sent is replaced with the logged-in user's before the model is
		// passed as page criteria.
		sysRole.setOrgtype(ActiveUserService.readActiveUser(request).getOrgtype());
		return roleManageService.queryPage(sysRole);
	}

	/**
	 * 查看角色详细信息
	 * 
	 * @param response
	 * @param request
	 * @param sysRole
	 * @return
	 */
	@Operation(summary = "查看角色详细信息", description = "参数：roleid" +
			" 返回：角色详细信息SysRoleModel")
	@ApiResponse(description = "角色详细信息")
	@RequestMapping("getDetail")
	public SysRoleModel getDetail(HttpServletResponse response, HttpServletRequest request,  @RequestBody SysRoleModel sysRole) {
		// Loads the role matching the criteria in the body; the checks below read fields of this
		// returned model.
		SysRoleModel role = roleManageService.queryOne(sysRole);
		// A loaded role with no org code gets the active user's org code, and the user's orgtype
		// becomes its highorgtype. A role that already has an org code is returned unchanged.
		if (StringUtil.isEmpty(role.getOrgcode())) {
			role.setOrgcode(ActiveUserService.readActiveUser(request).getOrgCode());
			role.setHighorgtype(ActiveUserService.readActiveUser(request).getOrgtype());
		}
		return role;
	}

	/**
	 * 查询主键是否存在
	 * 
	 * @param data
	 * @param response
	 * @return
	 */
	@Operation(summary = "查询主键是否存在", description = "参数：roleid" +
			" 返回：true代表尚未存在，否则为提示信息")
	@ApiResponse(description = "true代表尚未存在，否则为提示信息")
	@RequestMapping("isNotExist")
	public String isNotExist(@RequestBody SysRoleModel data,
			HttpServletResponse response) {
		// The service's string is returned as is: "true" when the id is free, otherwise a message
		// for the user.
		return roleManageService.isNotExist(data);
	}
	
	@Operation(summary = "保存角色信息")
	@RequestMapping("save")
	public void save(HttpServletRequest request, HttpServletResponse response, @RequestBody SysRoleModel sysRole) {
		roleManageService.save(sysRole);
	}

	/**
	 * 删除角色
	 * 
	 * @param roleList
	 * @param response
	 */
	@Operation(summary = "删除角色", description = "参数：roleid ")
	@RequestMapping(value = "/delete")
	@SysLog(funcName = "删除角色")
	public void delete(@RequestBody List<SysRoleModel> roleList, HttpServletResponse response) {
		// The whole list goes to the service in a single call.
		roleManageService.delete(roleList);
	}
	
	/**
	 * 根据角色代码获取用户列表
	 *
	 * @param request
	 * @param response
	 * @param sysRoleModel
	 * @return
	 */
	@Operation(summary = " 根据角色代码获取用户列表", description = "参数：roleid、canselect" +
			"区分查找范围 'can'代表可选用户，其他代表已选用户 " +
			"返回：用户列表TableData")
	@ApiResponse(description = "用户列表")
	@RequestMapping("getRoleUsers")
	public List<String> getRoleUsers(HttpServletRequest request, HttpServletResponse response,
									 @RequestBody SysRoleModel sysRoleModel) {
		// canselect picks the range: "can" asks for selectable users, and any other value asks for
		// users already bound to the role.
		return roleManageService.getRoleUsers(sysRoleModel.getRoleid(),sysRoleModel.getCanselect());
	}

	/**
	 * 根据roleid查看用户角色对应关系
	 *
	 * @param request
	 * @param response
	 * @param sysRoleModel
	 * @return
	 */
	@Operation(summary = "查看用户角色对应关系", description = "参数：roleid ；返回：用户角色对应关系Map<String, Object>")
	@ApiResponse(description = "用户角色对应关系")
	@RequestMapping("getRoleUsersfy")
	public TableData<SysUserModel> getRoleUsersfy(HttpServletRequest request, HttpServletResponse response,
									   @RequestBody SysRoleModel sysRoleModel) {
		// Paged variant that returns TableData of user models instead of a plain string list.
		return roleManageService.getRoleUsers1(sysRoleModel);
	}

	/**
	 * 保存角色对应用户
	 *
	 * @param list
	 * @param roleid
	 */
	@Operation(summary = "保存角色对应用户", parameters = {
			@Parameter(name = "roleid", description = "角色编号", required = true)
	})
	@RequestMapping("saveRoleUser")
	public void saveUserRole(@RequestBody List<String> list, String roleid, HttpServletResponse response, HttpServletRequest request) {

		// roleid comes from a request parameter, not the body; the body holds only the list of
		// strings.
		roleManageService.saveRoleUser(list, roleid);
	}

	/**
	 * 查询数据权限字典,根据roleid过滤超出权限的结果
	 * 
	 * @param roleid
	 * @param request
	 * @param response
	 * @return
	 */
	@Operation(summary = "查询数据权限字典,根据roleid过滤超出权限的结果", description = "返回：数据权限字典List<DictTree>", parameters = {
			@Parameter(name = "roleid", description = "角色编号", required = true)
	})
	@ApiResponse(description = "数据权限字典")
	@RequestMapping("queryDictList")
	public List<DictTree> queryDictList(String roleid, HttpServletRequest request, HttpServletResponse response) {
		// Loads every entry of dictionary type DATASCOPE, passing null as the second argument.
		Collection<DictContent> list = nounManageService.queryDictList("DATASCOPE", null);

		List<DictContent> filtered = new ArrayList<>();
		// The role's higher org type decides which entries survive. It is read once before the
		// loop, so every entry is judged against the same value.
		String highOrgType = roleManageService.queryOne(roleid).getHighorgtype();
		for (DictContent dict : list) {
			// 角色上级机构类型为0root：保留全部数据权限
			if ("0root".equals(highOrgType)) {
				filtered.add(dict);
			}
			// 角色上级机构类型为1headoffice：排除all
			else if ("1headoffice".equals(highOrgType)) {
				if (!"all".equals(dict.getId())) {
					filtered.add(dict);
				}

			}
			// 其他类型：排除all和headOffice
			else {
				if (!"all".equals(dict.getId()) && !"headOffice".equals(dict.getId())) {
					filtered.add(dict);
				}
			}
		}
		// The filtered flat list is built into a tree, so an entry dropped above is missing from
		// the result.
		return TreeUtil.parseTree(filtered);
	}

	/**
	 * 获取菜单树
	 *
	 * @param roleid
	 * @param request
	 * @param response
	 * @return
	 */
	@Operation(summary = "获取菜单树", description = "返回：菜单树TableData", parameters = {
			@Parameter(name = "roleid", description = "角色编号", required = true)
	})
	@ApiResponse(description = "菜单树")
	@RequestMapping("getFunTree")
	public TableData<SysRoleRightModel> getFunTreeByRoleid(String roleid, HttpServletRequest request, HttpServletResponse response) {
		// The service's list is wrapped in TableData by BaseAction's genTableData.
		return this.genTableData(roleRightManageService.getFunTreeByRole(roleid));
	}

	/**
	 * 保存角色对应权限
	 *
	 * @param request
	 * @param roleid
	 * @param list
	 * @param response
	 */
	@Operation(summary = "保存角色对应权限", description = "权限保存", parameters = {
			@Parameter(name = "roleid", description = "角色编号", required = true)
	})
	@RequestMapping("roleRightsave")
	public void roleRightsave(HttpServletRequest request, String roleid, @RequestBody List<SysRoleRightModel> list, HttpServletResponse response) {
		// The request itself goes to the service, together with roleid from the query parameter
		// and the rights list from the body.
		roleRightManageService.roleRightsave(request, roleid, list);
	}

	/**
	 * 查询机构级别
	 *
	 * @param request
	 * @param orgcode
	 * @param response
	 */
	@Operation(summary = "查询机构级别", description = "返回：机构级别String", parameters = {
			@Parameter(name = "orgcode", description = "机构编码", required = true)
	})
	@ApiResponse(description = "机构级别")
	@RequestMapping("queryOrgtype")
	public String queryOrgtype(HttpServletRequest request, String orgcode, HttpServletResponse response) {
		return roleRightManageService.queryOrgtype(orgcode);
	}
}
