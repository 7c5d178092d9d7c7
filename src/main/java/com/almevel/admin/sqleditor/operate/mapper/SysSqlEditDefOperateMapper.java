package com.almevel.admin.sqleditor.operate.mapper;

import com.almevel.admin.sqleditor.operate.model.SysSqlEditDefOperateModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

/**
 * 数据操作接口
 *
 */
public interface SysSqlEditDefOperateMapper<T> extends BaseMapper<T> {
    /**
     * 删除所有
     */
    void deleteAll();

    /**
     * 根据条件获取数据操作定义
     */
    List<SysSqlEditDefOperateModel> queryList(SysSqlEditDefOperateModel model);
}
