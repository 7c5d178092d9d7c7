/*
 * Backs the configuration result page: it checks rule codes for duplicates, pages and lists
 * results, saves, deletes and switches status. Before a query, an editor type filter is expanded
 * through the noun dictionary by dicListInfo into a quoted, comma-joined list of item ids. That
 * list replaces the model's edittype, and the mapper then queries with it. The two query methods
 * reject a type that has no dictionary items. validCfgResultCode reports a duplicate as return
 * text, while save throws for one.
 */
package com.almevel.admin.sqleditor.show.service;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.service.NounManageService;
import com.almevel.admin.sqleditor.show.mapper.SysSqlEditInsCfgResultMapper;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel;
import com.almevel.common.base.BaseService;
import com.almevel.common.base.TableData;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.StringUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 编辑器配置结果页
 */
@Service
public class SqlEditorShowCfgResulConfigService extends BaseService<SysSqlEditInsCfgResultModel> {
    
    @Autowired
    private SysSqlEditInsCfgResultMapper<SysSqlEditInsCfgResultModel> sysSqleditInsCfgResultMapper;
    @Autowired
    private NounManageService nounManageService;
    
    @Override
    public SysSqlEditInsCfgResultMapper<SysSqlEditInsCfgResultModel> getMapper() {
        return sysSqleditInsCfgResultMapper;
    }
    
    /**
     * 校验规则代码是否重复
     */
    public String validCfgResultCode(SysSqlEditInsCfgResultModel model) {
        // An empty config code skips the database check and is reported as valid.
        if (StringUtil.isNotEmpty(model.getConfigcode())) {
            int count = sysSqleditInsCfgResultMapper.validCfgResultCode(model);
            if (count > 0) {
                // The caller gets either this message or the literal string "true", not a boolean.
                return "规则代码已存在";
            }
        }
        return "true";
    }
    
    /**
     * 查询编辑器类型表达式（即后台配置的表达式）
     */
    public TableData<SysSqlEditInsCfgResultModel> queryPageInfo(SysSqlEditInsCfgResultModel model) {
        String editortypes = dicListInfo("editortype", model.getEdittype());
        // An empty expansion means the dictionary has no items for this type, so the query stops
        // before it can run with an empty filter.
        if (StringUtil.isEmpty(editortypes)) {
            throw new BusinessException("未定义该编辑器类型");
        }
        // Overwrites the caller's model, so after the call its edittype holds the quoted id list,
        // for example 'T1','T2', instead of the original value.
        model.setEdittype(editortypes);
        List<SysSqlEditInsCfgResultModel> dataList = getMapper().queryPage(model);
        return buildPageResult(model, dataList);
        
    }
    
    /**
     * 不分页查询规则配置信息
     */
    public List<SysSqlEditInsCfgResultModel> querySysSqlEditInsList(SysSqlEditInsCfgResultModel model) {
        String editortypes = dicListInfo("editortype", model.getEdittype());
        if (StringUtil.isEmpty(editortypes)) {
            throw new BusinessException("未定义该编辑器类型");
        }
        model.setEdittype(editortypes);
        return getMapper().queryRuleList(model);
        
    }
    
    /**
     * 新增/编辑
     */
    public void save(SysSqlEditInsCfgResultModel model) throws BusinessException {
        if (isInsert(model)) {
            // Only the insert path checks uniqueness; the update path writes without checking the
            // code.
            int count = sysSqleditInsCfgResultMapper.validCfgResultCode(model);
            if (count > 0) {
                throw new BusinessException("规则代码[" + model.getConfigcode() + "]已存在");
            }
            sysSqleditInsCfgResultMapper.insert(model);
        } else {
            sysSqleditInsCfgResultMapper.update(model);
        }
        
    }
    
    /**
     * 查询编辑器编码
     */
    public List<DictContent> queryEditorList(String editortype) {
        String editortypes = dicListInfo("editortype", editortype);
        // Unlike the query methods, an unknown type is not rejected here, and the empty list
        // string goes to the mapper unchanged.
        return sysSqleditInsCfgResultMapper.queryDictItem(editortypes);
    }
    
    /**
     * 数据字典遍历
     */
    
    public String dicListInfo(String nounItem, String nounvalue) {
        // Builds a quoted, comma-joined list of dictionary item ids; for example, items A and B
        // give 'A','B'. A null or empty list yields "".
        List<DictContent> dicList = (List) nounManageService.queryDictList(nounItem, nounvalue);
        StringBuffer sb = new StringBuffer();
        if (dicList != null && !dicList.isEmpty()) {
            for (int i = 0; i < dicList.size(); i++) {
                sb.append("'").append(dicList.get(i).getId()).append("'").append(",");
            }
            // Removes the trailing comma; this only runs when at least one item was appended.
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }
    
    /**
     * 删除
     */
    public void deleteInfo(SysSqlEditInsCfgResultModel cfgModel) {
         sysSqleditInsCfgResultMapper.delete(cfgModel);
    }
    
    /**
     * 启用/停用
     */
    public void recovery(SysSqlEditInsCfgResultModel model) {
        // An empty isstatus writes nothing. "0" sets status "0", and any other non-empty value
        // sets status "1" before the update.
        if (StringUtil.isNotEmpty(model.getIsstatus())) {
            if ("0".equals(model.getIsstatus())) {
                model.setStatus("0");
                sysSqleditInsCfgResultMapper.update(model);
            } else {
                model.setStatus("1");
                sysSqleditInsCfgResultMapper.update(model);
            }
        }
        
    }
    
    /**
     * 批量删除版本配置
     */
    public Integer deleteBatchVersionSqlCfg(SysSqlEditInsCfgResultModel model) {
        return sysSqleditInsCfgResultMapper.deleteBatchVersionSqlCfg(model);
    }
    
}
