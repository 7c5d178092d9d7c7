/*
 * Mapper for batch and group relation rows. It deletes by group or batch taken from an entity and
 * lists group ids for one batch id.
 */
package com.almevel.admin.batchmanage.mapper;

import com.almevel.common.base.BaseMapper;

import java.util.List;

/**
 * 批次和批次组的关系 一个批次可能属于多个批次组
 * 
 *
 */
public interface SysBatchGroupRelaMapper<T> extends BaseMapper<T> {

	public void deleteByGroupId(T t);

	public void deleteByBatchId(T t);

	public List<String> queryBatchgroupid(String batchId);

}
