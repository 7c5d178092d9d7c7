/*
 * Serves the branch condition editor page. It provides initial page content, a tree of tables and
 * fields, and operator lists, and it checks a condition formula by running it inside a query that
 * matches no rows. getCheckFormula chains several services: it replaces assist-component
 * parameters, finds the table aliases the condition uses, builds a FROM clause for those tables,
 * substitutes variables, and then executes the result. Page setup and lookups go to
 * SqlEditorShowBaseEditorService.
 */
package com.almevel.admin.sqleditor.show.service;

import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.sqleditor.config.service.SqlEditorConfigDefineService;
import com.almevel.admin.sqleditor.dataclass.service.SqlEditorDataClassFieldService;
import com.almevel.admin.sqleditor.dataclass.service.SqlEditorDataClassRelationService;
import com.almevel.admin.sqleditor.operate.model.SysSqlEditDefOperateModel;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel;
import com.almevel.admin.sqleditor.variable.service.SqlEditorVariableDefineService;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.TreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * SQl编辑器分支配置拼接公式业务类
 */
@Service
public class SqlEditorShowConditionNodeService extends BaseService<SysSqlEditInsCfgResultModel> {
    @Autowired
    private SqlEditorShowBaseEditorService sqlEditorShowBaseEditorService;
    @Autowired
    private SqlEditorDataClassFieldService sqlEditorDataClassFieldService;
    @Autowired
    private SqlEditorConfigDefineService sqlEditorConfigDefineService;
    @Autowired
    private SqlEditorDataClassRelationService sqlEditorDataClassRelationService;
    @Autowired
    private SqlEditorVariableDefineService sqlEditorVariableDefineService;
    
    @Override
    public BaseMapper<SysSqlEditInsCfgResultModel> getMapper() {
        return null;
    }
    
    /**
     * 初始化页面内容
     */
    public SysSqlEditInsCfgResultModel getInit(String editorcode) {
        // The page content, including the function selection markup, is built entirely by the base
        // editor service from the editor code.
        return sqlEditorShowBaseEditorService.generateSelectFunctionsHtml(editorcode);
        
    }
    
    /**
     * 修改初始化页面内容
     */
    public SysSqlEditInsCfgResultModel getInitConfig(String xmlStr, String nodeCode) {
        return null;
        
    }
    
    /**
     * 根据编辑器编码查询，表与字段
     */
    public List<DictTree> queryTabAndFieldList(String editorcode) {
        // The data class service returns flat dictionary nodes, and TreeUtil.parseTree nests them
        // into the table-and-field tree shown on the page.
        return TreeUtil.parseTree(sqlEditorDataClassFieldService.queryEwpClassificationListDictTree(editorcode));
    }
    
    /**
     * 验证拼接的数据是否正确
     */
    public void getCheckFormula(SysSqlEditInsCfgResultModel model) {
        StringBuffer condsql = new StringBuffer();
        String replacesql = null;
        List<String> tabList = new ArrayList<>();
        String fromSql = null;
        StringBuffer sqlSf = new StringBuffer();
        String runSql = null;
        condsql.append(model.getLineCondition());
        // 通过编辑器编码查询编辑器与数据分类关联表别名信息
        List<String> sourList = sqlEditorConfigDefineService.queryEditorNameInfoList(model.getEditorcode());
        // 组件参数解析
        replacesql = sqlEditorShowBaseEditorService.getReplaceAssistSql(model.getEditorcode(), condsql.toString());
        // 解析条件公式数据分类别名
        tabList = sqlEditorShowBaseEditorService.getUsedTabList(sourList, null, replacesql);
        // 根据表拼接from语句
        fromSql = sqlEditorDataClassRelationService.getFromStatMethod(tabList);
        // Appending "and 1=2" lets the database check the syntax and the table and field names
        // without returning rows. For example, condition a.x>1 gives "select count(1) <from> where
        // a.x>1 and 1=2".
        sqlSf.append("select count(1) ").append(fromSql).append(" where ").append(replacesql).append(" and 1=2 ");
        // 变量替换
        runSql = sqlEditorVariableDefineService.queryVarCodeReplace(model.getEdittype(), sqlSf.toString());
        try {
            DBExecutor.doQuery(runSql);
        } catch (Exception e) {
            // Any failure is rethrown as a business error whose message contains the exact SQL
            // run, and the original cause is kept.
            throw new BusinessException("执行校验的SQL：" + runSql, e);
        }
    }
    
    /**
     * 组件条件SQL与编辑器关联下拉数据查询
     */
    public List<SysSqlEditDefOperateModel> queryFunction(String datatype, String operusemode) {
        return sqlEditorShowBaseEditorService.queryFunction(datatype, operusemode);
    }
    
}
