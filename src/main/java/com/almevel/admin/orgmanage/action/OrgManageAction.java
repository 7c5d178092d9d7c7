/*
 * REST endpoints for managing organizations under /admin/orgmanage, all accepting POST because of
 * the class-level mapping. Each handler passes its input straight to OrgManageService and returns
 * that result, so the rules for adding, checking, deleting and exporting organizations live in the
 * service. Most handlers read a JSON body bound to SysOrganizationModel, and several use only its
 * orgcode. isNotExist and queryOrgTree instead take orgcode as a plain request parameter.
 * getDetail is the only handler that reads the logged-in user.
 */
package com.almevel.admin.orgmanage.action;

import com.almevel.admin.orgmanage.model.SysOrganizationModel;
import com.almevel.admin.orgmanage.service.OrgManageService;
import com.almevel.common.annotation.SysLog;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.util.StringUtil;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name="OrgManageAction",description="机构管理")
@RestController
@RequestMapping(value="/admin/orgmanage",method=RequestMethod.POST)
public class OrgManageAction extends BaseAction{
	
	@Autowired
	private OrgManageService orgManageService;
	

	@Operation(summary="查看机构详细信息",description="查询条件对象中只需要orgcode，为空则使用当前操作员所属机构")
	@ApiResponse(description="机构信息对象")
	@RequestMapping("getDetail")
	public SysOrganizationModel getDetail(HttpServletRequest request,@RequestBody SysOrganizationModel org) {
		
		String orgcode = org.getOrgcode();
		if(StringUtil.isEmpty(orgcode)) {
			// When the body carries no usable orgcode, the detail of the caller's own organization
			// is returned instead, taken from the active user stored for this request.
			orgcode = ActiveUserService.readActiveUser(request).getOrgCode();
		}
		return orgManageService.queryOne(orgcode);
	}

	@Operation(summary="保存机构信息",description="新增和修改时调用")
	@ApiResponse(description="成功信息")
	@RequestMapping(value="save")
	public void save(@RequestBody SysOrganizationModel org) {
		// Adding and updating share this endpoint; the service decides which one applies, so the
		// client sends the same model for both.
		orgManageService.insertChilddepartmentInfo(org);
	}

	@Operation(summary="删除机构",description="参数对象中只需要orgcode")
	@RequestMapping(value="delete")
	public void delete(@RequestBody SysOrganizationModel org){
		
		// Only orgcode is read from the body; any other fields sent are ignored.
		orgManageService.deleteDepartmentInfo(org.getOrgcode());
	}
	
	@Operation(summary="检查机构代码是否尚未存在",
			parameters={@Parameter(name="orgcode",description="待检查的机构代码",required=true)})
	@ApiResponse(description="true代表尚未存在，否则为提示信息")
	@RequestMapping(value="isNotExist")
	public String isNotExist(String orgcode){
		// The result is the string "true" when the code is free, otherwise a message text, so
		// clients must compare against that literal rather than parse a boolean.
		return orgManageService.isNotExist(orgcode);
	}
	
	@Operation(summary="导出机构信息")
	@RequestMapping(value="export")
	public void export(HttpServletResponse response,@RequestBody SysOrganizationModel org){
		
		// The report is written straight into the servlet response, which is why nothing is
		// returned.
		orgManageService.export(org.getOrgcode(),response);
	}
	
	@Operation(summary="查询当前及下级机构列表",description="对外提供接口",
			parameters={@Parameter(name="orgcode",description="待查询的机构代码",required=true)})
	@ApiResponse(description="机构列表")
	@RequestMapping(value="queryOrgTree")
	@SysLog(funcName="")
	public List<SysOrganizationModel> queryOrgTree(String orgcode){
		// Here orgcode is bound from a request parameter, not from a JSON body.
		return orgManageService.queryOrgTree(orgcode);
	}
}
