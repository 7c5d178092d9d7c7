/*
 * Mapper for whole-batch run state rows of type T. It selects a single state, updates status for
 * success and for other outcomes, lists running batches, lists batches for queryReRunAppBatch and
 * for the default condition, and counts whether a batch key has succeeded.
 */
package com.almevel.admin.batchmanage.mapper;

import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;
import com.almevel.admin.batchmanage.model.SysBatchWholeRunStateModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 
 * 整个批次运行状态表
 * 
 *
 */
@Component
public interface SysBatchWholeRunStateMapper<T> extends BaseMapper<T>{

	/**
	 * Takes and returns the same type, with the argument's fields used as the lookup key.
	 */
	public T  selBatchWholeRunState(T t);
	
	/**
	 * 根据实体对象中的状态信息来更新；而t的信息为完整信息，即
	 * @param t
	 */
	public void  updateStatus(T t);
	
	/**
	 * 更新为非成功的状态。即：其他的三种，失败继续，失败跳过，失败终止
	 * @param t
	 */
	public void  updateStatusWhenNotSuccess(T t);
	
	/**
	 *查询出所有的在一定条件内的，批次运行。
	 * @param batchRunInfo
	 * @return
	 */
	public List<T> queryRunningBatchInfoList(BatchBaseRunInfo batchRunInfo);
	
	
	/**
	 * 查询出所有的 等待和执行中 的批次状态
	 * 
	 * @return
	 */
	public List<T> queryReRunAppBatch();
	
	/**
	 * 根据默认可以执行的条件来进行查询出可以执行的批次信息
	 * @return
	 */
	public List<BatchBaseRunInfo> queryDefaultCondition(BatchBaseRunInfo batchRunInfo); 
	/**
	 * Takes the same input as queryDefaultCondition but returns full state models instead of run
	 * info.
	 */
	public List<SysBatchWholeRunStateModel> queryDefaultConditionWithStatus(BatchBaseRunInfo batchRunInfo);


	/**
	 * 查询某个批次是否已成功
	 * @param batchRunInfo
	 * @return
	 */
	public Integer queryBatchKeyIsSuccess(BatchBaseRunInfo batchRunInfo);
	
	
	
	
}
