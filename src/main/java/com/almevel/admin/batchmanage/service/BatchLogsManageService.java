/*
 * Lists batch run logs one page at a time. It uses a MySQL-specific paging query when the
 * configured database type is "mysql" and the generic query otherwise. It then rewrites each
 * message before building the paged result.
 */
package com.almevel.admin.batchmanage.service;

import com.almevel.admin.batchmanage.mapper.SysBatchLogsMapper;
import com.almevel.admin.batchmanage.model.SysBatchLogsModel;
import com.almevel.common.base.BaseService;
import com.almevel.common.base.TableData;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 运行日志查询
 */
@Service
public class BatchLogsManageService extends BaseService<SysBatchLogsModel> {

    @Autowired
    private SysBatchLogsMapper<SysBatchLogsModel> sysBatchLogsMapper;

    @Override
    public SysBatchLogsMapper<SysBatchLogsModel> getMapper() {
        return sysBatchLogsMapper;
    }

    public TableData<SysBatchLogsModel> getSysBatchLogsList(SysBatchLogsModel log) {
        // 收集处理后的日志信息
        List<SysBatchLogsModel> sysBatchLogsModelList = null;
        if ("mysql".equals(SystemUtil.getDbType())) {
            sysBatchLogsModelList = getMapper().mysqlqueryPage(log);
        } else {
            sysBatchLogsModelList = getMapper().queryPage(log);
        }
        List<SysBatchLogsModel> allList = new ArrayList<SysBatchLogsModel>();
        for (SysBatchLogsModel sblm : sysBatchLogsModelList) {
            if (StringUtil.isNotEmpty(sblm.getMsg())) {
                // Single quotes become spaces, line breaks are removed, braces become "||", and
                // parentheses and double quotes become "|"; for example, 'a'(b) becomes " a |b|".
                // Empty messages are left unchanged.
                sblm.setMsg(sblm.getMsg().replaceAll("'", " ").replaceAll("\n", "").replaceAll("\r", "")
                        .replace("{", "||").replace("}", "||").replace("(", "|")
                        .replace(")", "|").replace("\"", "|"));
            }
            allList.add(sblm);
        }
        // The paging result is built from the same log filter, so it reflects the page that was
        // queried above.
        return buildPageResult(log, allList);
    }

}
