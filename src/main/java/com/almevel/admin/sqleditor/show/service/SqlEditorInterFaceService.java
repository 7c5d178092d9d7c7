/*
 * Gives other modules one entry point to the configuration results that the SQL editor stores per
 * rule key and editor code, and to the editor definitions. Reads, copies and deletes of results go
 * straight to the result mapper. Editor lookups and batch SQL execution are handed to
 * SqlEditorConfigDefineService, and version deletion to SqlEditorShowCfgResulConfigService. The
 * batch copy and delete methods pass editor types as one quoted, comma-joined string built by
 * listToString, so that helper shapes what the mapper receives. querySqlById turns a stored result
 * into a map keyed by branch code for multi-branch editors, or by "SQL" otherwise.
 */
package com.almevel.admin.sqleditor.show.service;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.sqleditor.config.model.SysSqlEditDefEditorModel;
import com.almevel.admin.sqleditor.config.service.SqlEditorConfigDefineService;
import com.almevel.admin.sqleditor.show.mapper.SysSqlEditInsCfgResultMapper;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * sql规则编辑器参数公共配置方法抽取
 */
@Service
public class SqlEditorInterFaceService extends BaseService<SysSqlEditInsCfgResultModel> {
    /**
     * Serves as getMapper() for the inherited base operations and is also called directly for the
     * batch copy, delete and version statements.
     */
    @Autowired
    private SysSqlEditInsCfgResultMapper<SysSqlEditInsCfgResultModel> sysSqlEditInsCfgResultMapper;
    @Autowired
    private SqlEditorShowCfgResulConfigService sqlEditorShowCfgResulConfigService;
    @Autowired
    private SqlEditorConfigDefineService sqlEditorConfigDefineService;

    @Override
    public BaseMapper<SysSqlEditInsCfgResultModel> getMapper() {
        return sysSqlEditInsCfgResultMapper;
    }

    /**
     * 根据规则自然键和编辑器编码查询执行SQL(区分多分支和条件处理)
     */
    public Map<String, String> querySqlById(String naturalkey, String editorcode) {
        // Starts empty, so a key with no stored record yields an empty map rather than null.
        Map<String, String> mapsql = new HashMap<>();
        SysSqlEditInsCfgResultModel resultmodel = new SysSqlEditInsCfgResultModel();
        resultmodel.setConfigcode(naturalkey);// 规则编码和自然键一样相同
        resultmodel.setEditorcode(editorcode);
        SysSqlEditInsCfgResultModel model = getMapper().queryOne(resultmodel);
        if (model != null) {
            String modelsql = model.getAnalresult();
            // A multi-branch flag of "1" means analresult holds a JSON object of branch code to
            // SQL, which is parsed as is. Any other flag value, including null, stores the whole
            // text under the single key "SQL".
            if ("1".equals(model.getWonmultibranch())) {
                mapsql = JsonUtil.jsonToMap(modelsql);
            } else {
                mapsql.put("SQL", modelsql);
            }
        }
        return mapsql;
    }

    /**
     * 批量删除版本信息
     */
    public void deleteBatchConfig(List<String> editortypeList, String rulecode, String ruleVersion) {
        // Builds a prefix of the form rulecode_version_; for example, rule "R1" at version "2"
        // gives "R1_2_". It is passed to the mapper together with the quoted editor type list.
        String sf = rulecode + "_" + ruleVersion + "_";
        // A null list reaches the mapper as null and an empty list as "", so the mapper statement
        // receives no type values in either case.
        String editortypeListStr = listToString(editortypeList, ",");
        sysSqlEditInsCfgResultMapper.deleteBatchCopyConfig(editortypeListStr, sf);
    }

    /**
     * 复制规则及配置
     */
    public void saveCopyRuleConfig(List<String> editortypeList, String rulecode, String oldVersion, String newVersion) {
        String editortypeListStr = listToString(editortypeList, ",");
        sysSqlEditInsCfgResultMapper.saveCopyRuleConfig(editortypeListStr, rulecode, oldVersion, newVersion);
    }

    /**
     * 复制配置到新规则
     */
    public void saveNewRuleConfig(List<String> editortypeList, String rulecode, String oldVersion, String newVersion,
            String newRuleCode) {
        String editortypeListStr = listToString(editortypeList, ",");
        sysSqlEditInsCfgResultMapper.saveNewRuleConfig(editortypeListStr, rulecode, oldVersion, newVersion,
                newRuleCode);

    }

    /**
     * 数组转字符串
     */
    public String listToString(List<String> list, String separator) {
        // A null list stays null and an empty list becomes "", so callers can tell the two cases
        // apart.
        if (list == null) {
            return null;
        }
        if (list.isEmpty()) {
            return "";
        }
        StringBuffer str = new StringBuffer();
        for (String string : list) {
            // Each element is wrapped in single quotes, so ["a","b"] with "," becomes 'a','b'
            // after the trailing separator is cut.
            str.append("'").append(string).append("'");
            str.append(separator);
        }
        // Drops exactly one character, which is the whole trailing separator for the one-character
        // "," that every caller in this class passes.
        str.setLength(str.length() - 1);
        return str.toString();
    }

    /**
     * 下拉框查询编辑器编码为类型
     **/
    public List<SysSqlEditDefEditorModel> queryEditorList(String editortype) {
        SysSqlEditDefEditorModel model = new SysSqlEditDefEditorModel();
        model.setEditortype(editortype);
        return sqlEditorConfigDefineService.queryList(model);
    }

    /**
     * 下拉显示分组类型
     */
    public List<DictContent> queryDataGroupTypeList(String editortype) {
        SysSqlEditDefEditorModel editormodel = new SysSqlEditDefEditorModel();
        editormodel.setEditortype(editortype);
        List<SysSqlEditDefEditorModel> list = sqlEditorConfigDefineService.queryList(editormodel);
        List<DictContent> lists = new ArrayList<>();
        // Maps each editor to a dropdown entry, with the editor code as id and the editor name as
        // text, in the order queryList returns them.
        for (SysSqlEditDefEditorModel model : list) {
            DictContent dict = new DictContent();
            dict.setId(model.getEditorcode());
            dict.setText(model.getEditorname());
            lists.add(dict);
        }
        return lists;
    }

    /**
     * 根据配置编码删除编辑器配置的结果
     */
    @Deprecated
    public int deleteSqlById(String configcode) {
        SysSqlEditInsCfgResultModel model = new SysSqlEditInsCfgResultModel();
        model.setConfigcode(configcode);
        return sysSqlEditInsCfgResultMapper.delete(model);
    }

    /**
     * 根据编辑器编码查询编辑器信息
     */
    public SysSqlEditDefEditorModel queryEditorInfo(String editorcode) {
        return sqlEditorConfigDefineService.queryEditorInfo(editorcode);
    }

    /**
     * 复制一份新规则配置结果
     */
    public void createNewCfgResult(String editorcode, String oldnaturalkey, String newnaturalkey) {
        // The copy from the old natural key to the new one runs as a single mapper statement for
        // the given editor.
        sysSqlEditInsCfgResultMapper.createNewCfgResult(editorcode, oldnaturalkey, newnaturalkey);
    }

    /**
     * 删除配置规则结果
     */
    public int deleteCfgResult(String editorcode, String naturalkey) {
        // Matches on both config code and editor code and returns the deleted row count reported
        // by the mapper.
        SysSqlEditInsCfgResultModel cfgModel = new SysSqlEditInsCfgResultModel();
        cfgModel.setConfigcode(naturalkey);
        cfgModel.setEditorcode(editorcode);
        return sysSqlEditInsCfgResultMapper.delete(cfgModel);
    }

    /**
     * 根据编辑器类型，访问方法需要执行的SQLmap执行
     * 
     * @param editortype
     *            编辑器类型
     * @param paramMap
     *            需要替换的Map参数
     * @param editorMap
     *            返回的编辑器编码与自然键对应的map集合
     */
    public void execSqlCfgResult(String editortype, Map<String, Map<String, String>> paramMap,
            Map<String, List<String>> editorMap) throws Exception {
        // Makes the same call as execSqlCfgResultNoTrans; the only difference is that this method
        // carries no transaction annotation of its own.
        sqlEditorConfigDefineService.execSqlCfgResult(editortype, paramMap, editorMap);
    }

    /**
     * 不开事务执行批量方法
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void execSqlCfgResultNoTrans(String editortype, Map<String, Map<String, String>> paramMap,
            Map<String, List<String>> editorMap) throws Exception {
        // SUPPORTS joins the caller's transaction when one is active; otherwise the batch runs
        // with no transaction, so each statement stands on its own.
        sqlEditorConfigDefineService.execSqlCfgResult(editortype, paramMap, editorMap);
    }

    /**
     * 批量删除版本信息
     */
    public Integer deleteBatchVersionSqlCfg(String editorCode, String naturalkey) {
        // Unlike deleteCfgResult, the key goes into naturalkey rather than configcode, and the
        // model is passed on to the version delete.
        SysSqlEditInsCfgResultModel model = new SysSqlEditInsCfgResultModel();
        model.setEditorcode(editorCode);
        model.setNaturalkey(naturalkey);
        return sqlEditorShowCfgResulConfigService.deleteBatchVersionSqlCfg(model);
    }

}
