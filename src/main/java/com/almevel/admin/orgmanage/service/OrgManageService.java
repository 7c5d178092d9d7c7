/*
 * Keeps organization rows and their relation rows in step, then refreshes the "org" and
 * "orgnodept" dictionaries after each write. Adding an organization checks its code, inserts the
 * row and then writes relation rows in a fixed order. Deleting reads the organization first,
 * removes its permissions and relation rows, and finally may reset its superior's flag. Reads such
 * as trees, upper organizations, root and export go straight to the mappers. getMapper hands the
 * organization mapper to BaseService, which supplies isInsert and queryOne.
 */
package com.almevel.admin.orgmanage.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.excelmanage.model.ReportData;
import com.almevel.admin.funmanage.mapper.SysFunOrgInfoMapper;
import com.almevel.admin.funmanage.model.SysFunOrgInfoModel;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.orgmanage.mapper.SysOrgRelationMapper;
import com.almevel.admin.orgmanage.mapper.SysOrganizationMapper;
import com.almevel.admin.orgmanage.model.SysOrgRelationalModel;
import com.almevel.admin.orgmanage.model.SysOrganizationModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.TreeUtil;

import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgManageService extends BaseService<SysOrganizationModel>{
	
	@Autowired
	private SysOrgRelationMapper<SysOrgRelationalModel> sysOrgRelationMapper;
	
	@Autowired
	private SysOrganizationMapper<SysOrganizationModel> sysOrganizationMapper;
	
	@Autowired
	private SysFunOrgInfoMapper<SysFunOrgInfoModel> sysFunOrgInfoMapper;
	
	@Override
	public BaseMapper<SysOrganizationModel> getMapper() {
		return sysOrganizationMapper;
	}

	
	/**
	 * isInsert, inherited from BaseService, picks the add path; otherwise the existing row is
	 * updated.
	 */
	public void insertChilddepartmentInfo(SysOrganizationModel org) {
		if(isInsert(org)) {
			insertOrgAndChildInfo(org);
		}else {
			//空字符串的部门类型按空值保存
			if("".equals(org.getDepttype()))org.setDepttype(null);
			// Only the organization row changes on update; relation rows are not touched here.
			sysOrganizationMapper.update(org);
			
			AdminUtil.refreshDict("org");
			AdminUtil.refreshDict("orgnodept");
		}
	}
	
	public void insertOrgAndChildInfo(SysOrganizationModel org) {
		//空字符串的部门类型按空值保存
		if("".equals(org.getDepttype()))org.setDepttype(null);
		
		//1 检查是否重复
		int count = sysOrgRelationMapper.validOrgcode(org.getOrgcode());
		// Any existing row with this code aborts before the first write, so a duplicate leaves the
		// database unchanged.
		if(count>0) {
			throw new BusinessException("机构编号已存在");
		}
				
		//2 添加机构信息
		sysOrganizationMapper.insertChildorganizationInfo(org);
		// One object is reused for three calls, and its fields are reset before each. Adding B
		// under A gives (A,B,"1") for the copy, then (B,B,"1") for B's own row, then underorg A
		// with flag "0" to mark A.
		SysOrgRelationalModel data = new SysOrgRelationalModel();
		data.setOrgcode(org.getSuperorgcode());
		data.setUnderorg(org.getOrgcode());
		data.setUnderflag("1");
		//复制上级机构的关系数据
		sysOrgRelationMapper.insertorgRelationBySelect(data);
		//自己的关联机构
		data.setOrgcode(org.getOrgcode());
		data.setUnderorg(org.getOrgcode());
		data.setUnderflag("1");
		sysOrgRelationMapper.insertorgRelationInfo(data);
		//更新上级机构的标志
		data.setUnderorg(org.getSuperorgcode());
		data.setUnderflag("0");
		// orgcode still holds the new organization's code from the self-row step; only underorg
		// and underflag identify the update.
		sysOrgRelationMapper.updateorgRelationInfoSuperNodeFlag(data);
		
		//刷新机构字典
		AdminUtil.refreshDict("org");
		AdminUtil.refreshDict("orgnodept");
	}
	
	/**
	 * The organization is loaded before anything is deleted because its superorgcode is needed at
	 * step 4.
	 */
	public void deleteDepartmentInfo(String orgcode){
		//1获取要删除节点的信息
		SysOrganizationModel org = sysOrganizationMapper.queryOne(orgcode);
		
		//清除此机构权限
		sysFunOrgInfoMapper.deleteByorgcode(orgcode);
		
		//2 删除机构
		sysOrgRelationMapper.deleteDepartmentInfo(org.getOrgcode());
        
		//3 删除该机构关系
		sysOrgRelationMapper.deleteorgRelationByUnderorg(org.getOrgcode());
		
		//4 更新上级机构的joinnode标志
		List<SysOrgRelationalModel> list = sysOrgRelationMapper.selectorgRelationByorgcode(org.getSuperorgcode());
		// Exactly one remaining relation row for the superior sets its flag back to "1"; other
		// counts leave the flag unchanged. orgcode on this object stays null.
		if(list.size()==1) {
			SysOrgRelationalModel data = new SysOrgRelationalModel();
			data.setUnderorg(org.getSuperorgcode());
			data.setUnderflag("1");
			sysOrgRelationMapper.updateorgRelationInfoSuperNodeFlag(data);
		}
		
		//刷新机构字典
		AdminUtil.refreshDict("org");
		AdminUtil.refreshDict("orgnodept");
	}
	
	public List<DictTree> orgTree(String orgcode){
		// Converts the flat dictionary rows into a nested tree.
		return TreeUtil.parseTree(sysOrgRelationMapper.selectorgTree(orgcode));
	}
	
	public String isNotExist(String orgcode){
		
		int count = sysOrgRelationMapper.validOrgcode(orgcode);
		if(count>0) {
			return "代码已存在";
		}
		
		// A literal "true" string signals that the code is free.
		return "true";
	}
	
	/**
	 * 查询上级机构
	 */
	public SysOrganizationModel queryUpperOrg(String orgcode,String orgtype) {
		return sysOrganizationMapper.queryUpperOrg(orgcode,orgtype);
	}

	/**
	 * 查询总部机构编号列表
	 */
	public List<String> queryHeadOrgCodeList() {
		// Head-office type comes from the TOPORGTYPE parameter rather than a constant.
		String headOffice = AdminUtil.queryParamValue("TOPORGTYPE");
		return sysOrganizationMapper.queryOrgCodeByType(headOffice);
	}

	/**
	 * 查询根机构
	 */
	public SysOrganizationModel queryRootOrg() {
		// Takes whichever row the mapper returns first; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		return sysOrganizationMapper.selAllOrgList().get(0);
	}
	
	/**
	 * 查询当前及下级机构列表
	 */
	public List<SysOrganizationModel> queryOrgTree(String orgcode){
		return sysOrganizationMapper.queryOrgTree(orgcode);
	}
	
	/**
	 * 导出机构列表
	 */
	public void export(String orgcode,HttpServletResponse response) {
		
		List<SysOrganizationModel> sysList = sysOrganizationMapper.queryOrgList(orgcode);
		
		String rptcode = "OrgTemplate";
		ReportData domain = new ReportData();
		Map<String, Object> map = new HashMap<>();
		
		// The exported list is exposed to the report under the key sysList.
		map.put("sysList", sysList);
		
		domain.setDatas(map);
		
		// Fills the OrgTemplate report with the map and writes the result into the response.
		AdminUtil.exportReport("机构导出",response,rptcode, domain);
	}
	public List<DictContent> selHeadOrgCode(String orgCode,String orgType) {
		return sysOrganizationMapper.selHeadOrgCode(orgCode,orgType);
	}

}
