/*
 * Mapper for batch group rows that adds an int-returning group id check to BaseMapper.
 */
package com.almevel.admin.batchmanage.mapper;

import com.almevel.common.base.BaseMapper;

/**
 * 批次组基本信息表，记录批次组的名称，组成批次组的批次等信息
 * 
 *
 */
public interface SysBatchGroupInfoMapper<T> extends BaseMapper<T> {

	public int validBatchGroupId(T t);

}
