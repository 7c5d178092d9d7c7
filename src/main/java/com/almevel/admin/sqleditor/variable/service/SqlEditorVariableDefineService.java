/*
 * Uses the variable mapper to resolve variables for an editor type and swap them out of SQL text
 * for fixed sample values. It also joins the mapper's usage results for a variable name into a
 * single string. getMapper hands the same mapper to BaseService's inherited operations.
 */
package com.almevel.admin.sqleditor.variable.service;

import com.almevel.admin.sqleditor.variable.mapper.SysSqleditDefVariableMapper;
import com.almevel.admin.sqleditor.variable.model.SysSqleditDefVariableModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SqlEditorVariableDefineService extends BaseService<SysSqleditDefVariableModel> {

	@Autowired
	private SysSqleditDefVariableMapper<SysSqleditDefVariableModel> sysSqleditDefVariableMapper;
	
	@Override
	public BaseMapper<SysSqleditDefVariableModel> getMapper() {
		return sysSqleditDefVariableMapper;
	}
	
	/**
	 * @Description:查询对应编辑器类型配置的变量，并替换SQL中的变量，其中日期类型变量替换成2000-01-01，其余变量替换成1
	 */
	public String queryVarCodeReplace(String editortype, String editSql){
		SysSqleditDefVariableModel varModel = new SysSqleditDefVariableModel();
		Map<String ,String> map= new HashMap<>();
		//查询配置的变量
		varModel.setEditortype(editortype);
		// Only editortype is set on the filter, so the other fields stay null for the mapper
		// query.
		List<SysSqleditDefVariableModel> ls = this.getMapper().queryList(varModel);
		for (SysSqleditDefVariableModel model : ls) {
			// For example, varcode startDate with datatype date maps to 2000-01-01. If two rows
			// share a varcode, the later row overwrites the earlier one.
			map.put(model.getVarcode(), "date".equals(model.getDatatype())?"2000-01-01":"1");//若为时间类型则替换2000-01-01，其余替换1
		}
		//替换字符串内容
		return StringUtil.replaceParam(editSql, map);
	}
	
	public String queryNameUsedInfo(String varName){
		// Returns the mapper's list for the name flattened into one string by
		// StringUtil.listToString.
		return StringUtil.listToString(sysSqleditDefVariableMapper.queryNameUsedInfo(varName));
	}
}
