/*
 * Backs the direct SQL editor, where a rule's SQL is typed by hand either as one statement or, for
 * multi-branch editors, as one statement per branch dictionary item. getInit loads the stored text
 * and the editor definition and returns a map holding "targetList" or "SQL", plus "iscond" and
 * "edittype". checkAnalresult checks each statement by executing it through doSQL, which first
 * marks the current transaction rollback-only so that any writes are undone. saveFormulaForSQL
 * then stores either a JSON object of branch code to SQL or the trimmed single SQL. The iscond
 * value and the branch list tlist carry the mode through these calls.
 */
package com.almevel.admin.sqleditor.show.service;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.sqleditor.config.model.SysSqlEditDefEditorModel;
import com.almevel.admin.sqleditor.config.model.SysSqlEditDefTargetModel;
import com.almevel.admin.sqleditor.config.service.SqlEditorConfigDefineService;
import com.almevel.admin.sqleditor.show.mapper.SysSqlEditInsCfgResultMapper;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel;
import com.almevel.admin.sqleditor.variable.model.SysSqleditDefVariableModel;
import com.almevel.admin.sqleditor.variable.service.SqlEditorVariableDefineService;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class SqlEditorShowDirectSqlEditorService extends BaseService<SysSqlEditInsCfgResultModel> {
    @Autowired
    private SysSqlEditInsCfgResultMapper<SysSqlEditInsCfgResultModel> sysSqlEditInsCfgResultMapper;
    @Autowired
    private SqlEditorVariableDefineService sqlEditorVariableDefineService;
    
    @Autowired
    private SqlEditorConfigDefineService sqlEditorConfigDefineService;
    
    @Override
    public BaseMapper<SysSqlEditInsCfgResultModel> getMapper() {
        return sysSqlEditInsCfgResultMapper;
    }
    
    /**
     * 初始化方法查询得到处理数据的信息
     */
    public Map<String, Object> getInit(String editorcode, String naturalkey) {
        // 得到存储到数据库的数据
        Map<String, Object> map = new HashMap<>();
        List<SysSqlEditDefTargetModel> targetList = new ArrayList<>();
        boolean hasResult = false;
        String stresult = null;
        String dictcode = "";// 分支字典
        boolean flag = false;
        boolean isJson = true;
        String edittype = "";
        Map<String, String> resultMap = null;
        // 根据编辑器编码和自然键查询记录
        SysSqlEditInsCfgResultModel model = new SysSqlEditInsCfgResultModel();
        model.setConfigcode(naturalkey);
        model.setEditorcode(editorcode);
        // The stored record is looked up with the natural key as config code, the same key
        // saveFormulaForSQL writes under.
        SysSqlEditInsCfgResultModel sysSqlEditInsCfgResultModel = sysSqlEditInsCfgResultMapper.queryOne(model);
        // 通过编辑器编码查询编辑器定义信息
        SysSqlEditDefEditorModel defEditormodel = sqlEditorConfigDefineService.queryOne(editorcode);
        if (defEditormodel != null) {
            // A multi-branch flag of "1" selects branch mode and its dictionary code. A missing
            // definition leaves single-statement mode and an empty edittype.
            if ("1".equals(defEditormodel.getWonmultibranch())) {
                dictcode = defEditormodel.getBranchdic();
                flag = true;
            }
            if (StringUtil.isNotEmpty(defEditormodel.getEditortype())) {
                edittype = defEditormodel.getEditortype();
            }
        }
        // 判断是否有处理数据
        if (sysSqlEditInsCfgResultModel != null && StringUtil.isNotEmpty(sysSqlEditInsCfgResultModel.getAnalresult())) {
            stresult = sysSqlEditInsCfgResultModel.getAnalresult();
            hasResult = true;
        }
        if (flag) {
            // 根据字典编码查询编码名称信息，定义处理页面上的字段值
            List<DictContent> listDict = sysSqlEditInsCfgResultMapper.queryItem(dictcode);
            // Parses only as a probe. Only an exception with exactly this message marks the text
            // as not JSON; any other exception leaves isJson true.
            try {
                JsonUtil.jsonToMap(stresult);
            } catch (Exception e) {
                if ("json字符串转map失败".equals(e.getMessage())) {
                    isJson = false;
                }
            }
            // Text that is not JSON, such as a plain statement saved before the editor became
            // multi-branch, is not parsed, so every branch shows up empty.
            if (hasResult && isJson) {// 判断有sql且是json格式
                resultMap = JsonUtil.jsonToMap(stresult);
            }
            // Builds one row per dictionary item, in dictionary order, filled with the stored SQL
            // for that code. For example, stored {"A":"select 1"} with items A and B gives A the
            // label "select 1" and B a null label.
            for (int i = 0; i < listDict.size(); i++) {
                SysSqlEditDefTargetModel tarModel = new SysSqlEditDefTargetModel();
                tarModel.setFieldcode(listDict.get(i).getId());
                tarModel.setFieldname(listDict.get(i).getText());
                if (resultMap != null && !resultMap.isEmpty()) {
                    tarModel.setConfigcontentlabel(resultMap.get(listDict.get(i).getId()));
                }
                targetList.add(tarModel);
                
            }
            map.put("targetList", targetList);
        } else {
            // 单个SQL语句
            map.put("SQL", stresult);
        }
        
        // The save-side methods read this mode back from the model by comparing its iscond with
        // the string "true".
        map.put("iscond", flag);
        map.put("edittype", edittype);
        return map;
    }
    
    /**
     * 保存前校验数据
     */
    public void checkAnalresult(SysSqlEditInsCfgResultModel model) {
        // 判断是多个数据
        if ("true".equals(model.getIscond())) {
            
            // Every branch must have SQL. The first empty or failing branch stops the check, and
            // its field name appears in the message.
            List<SysSqlEditDefTargetModel> list = model.getTlist();
            if (list == null || list.isEmpty()) {
                throw new BusinessException("未配置SQL语句");
            }
            for (int i = 0; i < list.size(); i++) {
                
                if (StringUtil.isNotEmpty(list.get(i).getConfigcontentlabel())) {
                    try {
                        // 执行校验SQL
                        doSQL(model.getEdittype(), list.get(i).getConfigcontentlabel());
                    } catch (Exception e) {
                        // The underlying error is dropped, so the user only learns which branch
                        // failed.
                        throw new BusinessException(list.get(i).getFieldname() + "字段对应区域SQL配置错误");
                    }
                    
                } else {
                    throw new BusinessException(list.get(i).getFieldname() + "字段对应区域未配置SQL语句");
                }
            }
            
        } else {// 单个SQL数据
            // 执行校验SQL
            doSQL(model.getEdittype(), model.getAnalresult());
        }
    }
    
    /**
     * 执行SQL（仅作校验：所在事务最后回滚，不改动数据）
     */
    public void doSQL(String edittype, String analSql) {
        try {
            // Variables are replaced before execution, so the statement run is the substituted
            // text, not the stored one.
            analSql = sqlEditorVariableDefineService.queryVarCodeReplace(edittype, analSql);
            // Requires an active Spring transaction, because currentTransactionStatus throws when
            // there is none. Every failure here, including that one, becomes the same "SQL编写有误"
            // error. Marking rollback-only means any data changes made by the check are undone
            // when the transaction ends.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            // The prefix match is case-sensitive and exact, so "DELETE ..." or a statement with a
            // leading space goes down the query path.
            if (analSql.startsWith("delete") || analSql.startsWith("update") || analSql.startsWith("insert")) {
                DBExecutor.doModify(analSql);
            } else {
                DBExecutor.doQueryMapList(analSql);
            }
        } catch (Exception e) {
            throw new BusinessException("SQL编写有误");
        }
        
    }
    
    /**
     * 校验之后可以保存SQL
     */
    public void saveFormulaForSQL(SysSqlEditInsCfgResultModel model) {
        Map<String, String> map = new HashMap<>();
        String analSql = "";
        if ("true".equals(model.getIscond())) {
            List<SysSqlEditDefTargetModel> list = model.getTlist();
            // Branches with empty SQL are left out of the JSON. A null or empty list leaves
            // analSql as "".
            if (list != null && !list.isEmpty() ) {
                for (int i = 0; i < list.size(); i++) {
                    if (StringUtil.isNotEmpty(list.get(i).getConfigcontentlabel())) {
                        map.put(list.get(i).getFieldcode(), list.get(i).getConfigcontentlabel().trim());
                    }
                    
                }
                // Branch SQL is trimmed before storing; for example, A with "select 1 " is saved
                // as {"A":"select 1"}.
                analSql = JsonUtil.toJSONString(map);
            }
            
        } else {
             // In single mode analresult must be non-null, because it is trimmed directly.
             analSql = model.getAnalresult().trim();
        }
        // Copies the natural key into config code, so both the existence check and the write key
        // on the natural key.
        model.setConfigcode(model.getNaturalkey());
        model.setAnalresult(analSql);
        // 已有的规则只改SQL，保留其名称、状态等
        if (sysSqlEditInsCfgResultMapper.validCfgResultCode(model) > 0) {
            sysSqlEditInsCfgResultMapper.update(model);
        } else {
            sysSqlEditInsCfgResultMapper.insert(model);
        }
    }
    
    /**
     * 提示编辑器类型所配置的通用变量信息
     */
    public String showsqlEditorVariable(String editorcode) {
        SysSqlEditDefEditorModel sysSqlEditDefEditorModel = new SysSqlEditDefEditorModel();
        sysSqlEditDefEditorModel.setEditorcode(editorcode);
        SysSqlEditDefEditorModel sysSqlEditDefEditorData = sqlEditorConfigDefineService
                .queryOne(sysSqlEditDefEditorModel);
        SysSqleditDefVariableModel sysSqleditDefVariableModel = new SysSqleditDefVariableModel();
        // The editor definition must exist, since its type is read without a null check.
        sysSqleditDefVariableModel.setEditortype(sysSqlEditDefEditorData.getEditortype());
        List<SysSqleditDefVariableModel> list = sqlEditorVariableDefineService.queryList(sysSqleditDefVariableModel);
        StringBuffer sb = new StringBuffer();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                // Only variables with isview "1" are listed, joined by commas as name:${code}. For
                // example, viewable X with code x and Y with code y give "X:${x},Y:${y}".
                if ("1".equals(list.get(i).getIsview())) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(list.get(i).getVarname() + ":${" + list.get(i).getVarcode() + "}");
                }
                
            }
        }
        
        return sb.toString();
    }
    
    /**
     * 提示语
     */
    public String queryShowMessage(String editorcode) {
        List<SysSqlEditDefTargetModel> list = sqlEditorConfigDefineService.queryShowMessageList(editorcode);
        StringBuffer sb = new StringBuffer();
        // Each target becomes "fieldname:fieldcode label datatype pk", with commas between entries
        // and none after the last. A null part prints as "null", and the list itself must not be
        // null.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    sb.append(list.get(i).getFieldname() + ":" + list.get(i).getFieldcode() + " "
                            + list.get(i).getConfigcontentlabel() + " " + list.get(i).getDatatypelabel() + " "
                            + list.get(i).getWonpklabel());
                } else {
                    sb.append(list.get(i).getFieldname() + ":" + list.get(i).getFieldcode() + " "
                            + list.get(i).getConfigcontentlabel() + " " + list.get(i).getDatatypelabel() + " "
                            + list.get(i).getWonpklabel()).append(",");
                    
                }
                
            }
        }
        
        return sb.toString();
    }
}
