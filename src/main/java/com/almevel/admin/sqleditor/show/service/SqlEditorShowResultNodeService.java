/*
 * Backs the result-node screen of the visual editor. The init, table-and-field tree and function
 * lookups delegate straight to the base editor service. getCheckResultFormula validates a result
 * formula by running it. It replaces assist placeholders, keeps the editor's source tables that
 * the formula uses and builds a FROM clause from them. It then substitutes variables by edit type
 * and executes the query with "where 1=2", so the database must parse and resolve the SQL but
 * returns no rows.
 */
package com.almevel.admin.sqleditor.show.service;

import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.sqleditor.config.service.SqlEditorConfigDefineService;
import com.almevel.admin.sqleditor.dataclass.service.SqlEditorDataClassRelationService;
import com.almevel.admin.sqleditor.operate.model.SysSqlEditDefOperateModel;
import com.almevel.admin.sqleditor.show.mapper.SysSqlEditInsCfgResultMapper;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel;
import com.almevel.admin.sqleditor.variable.service.SqlEditorVariableDefineService;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.DBExecutor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

//可视化编辑器-结果节点 service
@Service
public class SqlEditorShowResultNodeService extends BaseService<SysSqlEditInsCfgResultModel>{
	@Autowired
	private SysSqlEditInsCfgResultMapper<SysSqlEditInsCfgResultModel> sysSqleditInsCfgResultMapper;
	@Autowired
	private SqlEditorDataClassRelationService sqlEditorDataClassRelationService;
	@Autowired
	private SqlEditorConfigDefineService sqlEditorConfigDefineService;
	@Autowired
	private SqlEditorShowBaseEditorService sqlEditorShowBaseEditorService;
	@Autowired
	private SqlEditorVariableDefineService sqlEditorVariableDefineService;
	
	@Override
	public BaseMapper<SysSqlEditInsCfgResultModel> getMapper() {
		return this.sysSqleditInsCfgResultMapper;
	}
	
	public SysSqlEditInsCfgResultModel getInit(String editorcode){
		return this.sqlEditorShowBaseEditorService.generateSelectFunctionsHtml(editorcode);
	}
	
	public List<DictTree> queryTabAndFieldList(String editorcode){
		return this.sqlEditorShowBaseEditorService.queryTabAndFieldList(editorcode);
	}
	
	public List<SysSqlEditDefOperateModel> queryFunction(String datatype,String operusemode){
		return this.sqlEditorShowBaseEditorService.queryFunction(datatype, operusemode);
	}
	
	//校验结果公式：拼成 where 1=2 的查询语句并执行
	public void getCheckResultFormula(SysSqlEditInsCfgResultModel model){
    	StringBuffer resultsql = new StringBuffer();
    	String replaceresultsql =null;
    	List < String > tabList =new ArrayList<String>();
    	String fromSql =null;
    	StringBuffer sqlSf =new StringBuffer();
    	String runSql =null;
    	resultsql.append(model.getBusinessLogic());
    	// Assist placeholders in the business logic are replaced first, so the table scan and the
    	// executed SQL see the final expression text.
    	replaceresultsql=this.sqlEditorShowBaseEditorService.getReplaceAssistSql(model.getEditorcode(),resultsql.toString());
    	List<String> sourList = this.sqlEditorConfigDefineService.queryEditorNameInfoList(model.getEditorcode());
    	// Only tables from the editor's source list that the replaced expression refers to are
    	// kept; getFromStatMethod turns that list into the FROM text.
    	tabList=this.sqlEditorShowBaseEditorService.getUsedTabList(sourList, replaceresultsql,null);
    	fromSql=this.sqlEditorDataClassRelationService.getFromStatMethod(tabList);
    	// Example: formula "t.x+1" yields "select t.x+1 <from text> where 1=2"; the always-false
    	// condition makes the query check syntax and column references without reading data.
    	sqlSf.append("select ").append(replaceresultsql+" ").append(fromSql).append(" where 1=2");
    	// Variable codes are replaced only after the full statement is assembled, using the
    	// model's edit type.
    	runSql = this.sqlEditorVariableDefineService.queryVarCodeReplace(model.getEdittype(), sqlSf.toString());
    	try {
			DBExecutor.doQuery(runSql);
		} catch (Exception e) {
			// A failed check is reported with the exact SQL that was executed; when the statement
			// runs, the method returns normally and the formula counts as valid.
			throw new BusinessException("执行校验的SQL："+runSql,e);
		}
    }
}
