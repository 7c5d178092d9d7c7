/*
 * Mapper for batch log rows that adds one paged query to BaseMapper.
 */
package com.almevel.admin.batchmanage.mapper;

import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BasePageModel;

import java.util.List;

/**
 * 批量操作日志
 * 
 *
 */
public interface SysBatchLogsMapper<T> extends BaseMapper<T> {

    /**
     * Takes a BasePageModel rather than T, so paging fields come from that model.
     */
    public List<T> mysqlqueryPage(BasePageModel model);

}
