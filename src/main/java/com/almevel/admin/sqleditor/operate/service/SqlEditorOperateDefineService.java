/*
 * Manages the stored list of operation definitions and keeps operation names from clashing with
 * SQL editor variable names. The single-name check and the bulk save both ask the variable service
 * whether a name is already used, and treat any non-empty answer as a clash. Save checks the whole
 * list first, then replaces the table contents and renumbers the rows in list order.
 */
package com.almevel.admin.sqleditor.operate.service;

import com.almevel.admin.sqleditor.operate.mapper.SysSqlEditDefOperateMapper;
import com.almevel.admin.sqleditor.operate.model.SysSqlEditDefOperateModel;
import com.almevel.admin.sqleditor.variable.service.SqlEditorVariableDefineService;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.StringUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 操作定义表
 *
 */
@Service
public class SqlEditorOperateDefineService extends BaseService<SysSqlEditDefOperateModel> {

    /**
     * Mapper used by the generic BaseService operations through getMapper, and by the
     * delete-and-insert cycle in save.
     */
    @Autowired
    private SysSqlEditDefOperateMapper<SysSqlEditDefOperateModel> sysSqlEditDefOperateMapper;
    @Autowired
    private SqlEditorVariableDefineService sqlEditorVariableDefineService;

    @Override
    public BaseMapper<SysSqlEditDefOperateModel> getMapper() {
        return sysSqlEditDefOperateMapper;
    }

    public List<SysSqlEditDefOperateModel> queryList(SysSqlEditDefOperateModel sysSqlEditDefOperateModel) {
        return sysSqlEditDefOperateMapper.queryList(sysSqlEditDefOperateModel);
    }

    /**
     * @return java.lang.String
     * @discription 判断操作名称与变量名称是否重复
     * @param:  opername
     */
    public String isNotExistOperName(String opername) {
        // A null or empty name skips the lookup, so it is reported as available ("true").
        if (StringUtil.isNotEmpty(opername)) {
            String usedInfo = sqlEditorVariableDefineService.queryNameUsedInfo(opername);
            // Any non-empty usage text from the variable service means the name is taken; the
            // result is the text "false", not a boolean.
            if (!usedInfo.equals("")) {
                return "false";
            }
        }

        return "true";
    }

    /**
     * @return void
     * @discription 清空列表并批量插入数据
     * @param: list
     */
    public void save(List<SysSqlEditDefOperateModel> list) {
        int count = 1;
        boolean flag = true;
        // Every entry is checked before anything is deleted, so a clash on any name throws and
        // leaves the existing rows as they were.
        for (int i = 0; i < list.size(); i++) {
            SysSqlEditDefOperateModel sysSqlEditDefOperateModel = list.get(i);
            String opername = sysSqlEditDefOperateModel.getOpername();
            String usedInfo = sqlEditorVariableDefineService.queryNameUsedInfo(opername);

            if(!usedInfo.equals("")) {
                flag = false;
                throw new BusinessException("操作名称与编辑器变量名重复");
            }
        }

        if(flag) {
            // All existing rows are removed before inserting, so an empty list skips the check
            // loop and simply empties the table.
            sysSqlEditDefOperateMapper.deleteAll();
            for (int i = 0; i < list.size(); i++) {
                SysSqlEditDefOperateModel sysSqlEditDefOperateModel = list.get(i);
                // Seqnum is rewritten from the list position starting at 1: three items get 1, 2
                // and 3, whatever values they carried before.
                sysSqlEditDefOperateModel.setSeqnum(count);
                sysSqlEditDefOperateMapper.insert(sysSqlEditDefOperateModel);
                count++;
            }
        }

    }

}
