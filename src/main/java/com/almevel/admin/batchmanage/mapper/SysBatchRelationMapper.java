/*
 * Mapper that lists all steps, all batches, the steps of one batch and the SQL content of one
 * step.
 */
package com.almevel.admin.batchmanage.mapper;

import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysBatchRelationMapper<T> extends BaseMapper<T> {
	public List<T> queryAllStep();

	public List<T> queryAllBatchs();

	public List<T> queryOneBatchSteps(@Param("batchid") String batchid);

	public List<T> getSqlStepContent(@Param("stepid") String stepid);

}
