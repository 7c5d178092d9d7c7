/*
 * Manages import template types, each identified by an mtype code and owning a list of column
 * definitions and custom SQL or method configurations. Saving first test-builds a per-user temp
 * table from the posted columns through ImportManageService and drops it. Only then does it store
 * the type with status "modifying" and replace its columns. Release later sets the status to
 * "latest". Organisation codes are stored as one string built by StringUtil.listToString and are
 * split on commas into a list when a single type is read.
 */
package com.almevel.admin.excelmanage.service;

import com.almevel.admin.excelmanage.mapper.ImpSqlConfigMapper;
import com.almevel.admin.excelmanage.mapper.ImpmTypeConfigMapper;
import com.almevel.admin.excelmanage.mapper.ImportMapper;
import com.almevel.admin.excelmanage.model.DataAndList;
import com.almevel.admin.excelmanage.model.ImpSqlConfigModel;
import com.almevel.admin.excelmanage.model.ImpmTypeConfigModel;
import com.almevel.admin.excelmanage.model.ImportColumnConfigModel;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseService;
import com.almevel.common.base.TableData;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 模板类型信息
 */
@Service
public class ImpmtypeConfigService extends BaseService<ImportColumnConfigModel> {
    @Autowired
    private ImportMapper<ImportColumnConfigModel> importMapper;

    @Autowired
    private ImpmTypeConfigMapper<ImpmTypeConfigModel> impmTypeConfigMapper;
    
    @Autowired
    private ImportManageService importManageService;
    
    @Autowired
	private ImpSqlConfigMapper<ImpSqlConfigModel> impSqlConfigMapper;

    @Override
    public ImportMapper<ImportColumnConfigModel> getMapper() {
        return importMapper;
    }

    /**
     * 按条件查询所有
     */
    public TableData<ImpmTypeConfigModel> queryPageinfo(ImpmTypeConfigModel model) {
        List<ImpmTypeConfigModel> dataList = impmTypeConfigMapper.queryPage(model);
        return buildPageResult(model, dataList);
    }

	/**
	 * Returns null when no row matches; otherwise fills orgcodeList from the stored string, so
	 * "A,B" becomes [A, B].
	 */
	public ImpmTypeConfigModel queryOneInfo(ImpmTypeConfigModel modelinfo) {
		 ImpmTypeConfigModel model = impmTypeConfigMapper.queryOne(modelinfo);
		 if (model == null) {
			 return null;
		 }
		 List<String> list = splitOrgcodes(model.getOrgcode());
		 model.setOrgcodeList(list);
		 return model;
	}
	
	 /**
     * 按条件查询
     */
    public List<ImportColumnConfigModel> queryListInfo(ImportColumnConfigModel configModel){
    	List<ImportColumnConfigModel> list =  this.getMapper().queryList(configModel);
    	String [] checkTypes = null;
    	if(list !=null && !list.isEmpty()){
    		for(int i=0; i<list.size(); i++){
    			// Only checkType values containing a comma get a resolved checkTypename; a single
    			// value such as "x" is left without one.
    			if(StringUtil.isNotEmpty(list.get(i).getCheckType()) && list.get(i).getCheckType().contains(",")){
    				checkTypes = list.get(i).getCheckType().split(",");
    				list.get(i).setCheckTypename(checkTypeNames(checkTypes));
    			}
    		}
    	}
    	return list;
    }
    
    public String checkTypeNames(String[] checkTypes){
    	StringBuffer sb = new StringBuffer();
    	for(int i = 0 ;i < checkTypes.length ;i++){
    		sb.append(importMapper.selectCheckTypeName(checkTypes[i])).append(",");
    	}
    	// Removes the trailing comma, so two types give "n1,n2"; the caller only passes arrays
    	// split from a comma-containing string.
    	sb.setLength(sb.length()-1);
    	return sb.toString();
    }
    
    /**
     * Returns the literal string "true" when mtype is empty or unused, and an error message
     * otherwise, rather than a boolean.
     */
    public String validmtype(ImpmTypeConfigModel modelinfo){
    	if(StringUtil.isNotEmpty(modelinfo.getMtype())){
    		int count = impmTypeConfigMapper.validmtype(modelinfo.getMtype());
    		if(count >0){
    			return "模板代码已存在";
    		}
    	}
    	return "true";
    	
    }

	public void save(DataAndList model) {
		ImpmTypeConfigModel modelinfo =  model.getTypeconfigmode();
        List<ImportColumnConfigModel> list = model.getColunconfigmodel();
        try {
            // The temp table name is the template's tmptable plus the active user's account. Any
            // failure while building or dropping it becomes a ServiceException before any template
            // row is written.
            String tmpTable = modelinfo.getTmptable() + ActiveUserService.readActiveUser().getAccount();
            importManageService.initTmpTable(tmpTable, list, true);
            // 删除tmp表
            impmTypeConfigMapper.dropTmpTable(tmpTable);
        } catch (Exception e) {
            throw new ServiceException("模板列定义有错误,请重新填写:" + e.getMessage(), e);
        }
		// Every save resets the status, so a released template must be released again after
		// editing.
		modelinfo.setStatus("modifying");
		 String org = StringUtil.listToString(modelinfo.getOrgcodeList());
		 modelinfo.setOrgcode(org);
		 // Only inserts check mtype for uniqueness; updates skip the check.
		 if (isInsert(modelinfo)) {
			 
			 int count = impmTypeConfigMapper.validmtype(modelinfo.getMtype());
			 if(count > 0){
				 throw new BusinessException("模板代码["+modelinfo.getMtype()+"]已存在");
			 }
			 
			 impmTypeConfigMapper.insert(modelinfo);
		 } else {
			 impmTypeConfigMapper.update(modelinfo);
		 }
		 
		 
		 // Columns are replaced wholesale: rows for this mtype are deleted and each posted column
		 // is inserted with the template's mtype. A null or empty list leaves the existing columns
		 // untouched.
		 if(list !=null && !list.isEmpty() 
				 && StringUtil.isNotEmpty(modelinfo.getMtype())){
			 importMapper.delete(modelinfo.getMtype());
			 for(int i = 0 ; i < list.size() ; i++){
				 ImportColumnConfigModel configInfo = list.get(i);
				 configInfo.setMtype(modelinfo.getMtype());
				 importMapper.insert(configInfo);
			 }
		 }
	}
	
	public List<String> splitOrgcodes(String strList){
		List<String> list = new ArrayList<String>();
		String [] strArray = null;
		if(StringUtil.isNotEmpty(strList)){
			// Text without a comma becomes a one-element list; null or empty text gives an empty
			// list.
			if(strList.contains(",")){
				strArray = strList.split(",");
				for(int i=0 ; i<strArray.length; i++){
					list.add(strArray[i]);
				}
			}else{
				list.add(strList);
			}
			
		}
		return list;
		
	}

	public void release(ImpmTypeConfigModel modelinfo) {
		modelinfo.setStatus("latest");
		impmTypeConfigMapper.update(modelinfo);
	}

	/**
	 * Removes the type, then its columns, SQL configs, import records and error info, all matched
	 * by mtype.
	 */
	public void deleteInfo(ImpmTypeConfigModel modelinfo) {
		ImportColumnConfigModel im = new ImportColumnConfigModel();
		impmTypeConfigMapper.delete(modelinfo);
		im.setMtype(modelinfo.getMtype());
		importMapper.delete(im);
		 importMapper.deleteImpSqlConfig(im);
	       importMapper.deleteImpRecord(im);
	       importMapper.deleteImpErrorInfo(im);
	}
	
	/**
	 * 取自定义语句方法配置
	 * @param impSqlConfigModel
	 */
	public List<ImpSqlConfigModel> getImpSqlConfigList (ImpSqlConfigModel impSqlConfigModel) {
		return impSqlConfigMapper.queryList(impSqlConfigModel);
	}
	
	/**
	 * 保存自定义语句方法配置
	 * @param impSqlConfigModelList
	 */
	public void saveImpSqlConfigList (List<ImpSqlConfigModel> impSqlConfigModelList) {
		if (impSqlConfigModelList == null || impSqlConfigModelList.isEmpty()) {
			return;
		}
		// 先删除
		this.impSqlConfigMapper.delete(impSqlConfigModelList.get(0));
		
		for (int i =0; i < impSqlConfigModelList.size(); i++) {
			ImpSqlConfigModel impSqlConfigModel = impSqlConfigModelList.get(i);
			// Ids are renumbered 1..n by list position, so the saved order is the list order.
			impSqlConfigModel.setId(i + 1);
			
			// lbody is stored as msql when methodtype is "SQL", and as bname otherwise.
			if ("SQL".equals(impSqlConfigModel.getMethodtype())) {
				impSqlConfigModel.setMsql(impSqlConfigModel.getLbody());
			} else {
				impSqlConfigModel.setBname(impSqlConfigModel.getLbody());
			}
			
			impSqlConfigMapper.insert(impSqlConfigModel);
		}
	}
	
	
	
}
