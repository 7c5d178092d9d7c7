/*
 * Service over the menu-organisation link table, used to rewrite a menu's links and to read them
 * back as a tree or as a flat list of codes.
 */
package com.almevel.admin.funmanage.service;

import com.almevel.admin.funmanage.mapper.SysFunOrgInfoMapper;
import com.almevel.admin.funmanage.model.SysFunOrgInfoModel;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.util.TreeUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 
 * title: 机构功能信息管理service类 
 */

@Service
public class SysFunOrgInfoService extends BaseService<SysFunOrgInfoModel> {
	
	@Autowired
	private SysFunOrgInfoMapper<SysFunOrgInfoModel> sysFunOrgInfoMapper;
	
	/**
	 * Deletes by the funccode and orgcode pair, then inserts one link per entry in orgcodes;
	 * orgcodes must not be null, and a duplicate code gives a duplicate insert.
	 */
	public void saveFunOrgInfo(String funccode,String orgcode,List<String> orgcodes){
		sysFunOrgInfoMapper.deleteByCode(funccode,orgcode);
	    for(String code:orgcodes){
	    	SysFunOrgInfoModel funOrg = new SysFunOrgInfoModel();
	    	funOrg.setOrgcode(code);
	    	funOrg.setFunccode(funccode);
	    	sysFunOrgInfoMapper.insert(funOrg);
	    }
	}
	
	public List<DictTree> getOrgTreeByFunccode(String funccode,String orgcode) {

		// TreeUtil.parseTree turns the flat mapper rows into a tree.
		return TreeUtil.parseTree(sysFunOrgInfoMapper.getOrgTreeByFunccode(funccode, orgcode));
	}

	public List<String> getAllOrgListByFunccode(String funccode) {
		return sysFunOrgInfoMapper.getAllOrgListByFunccode(funccode);
	}

	@Override
	public BaseMapper<SysFunOrgInfoModel> getMapper() {
		return sysFunOrgInfoMapper;
	}

}
