/*
 * Mapper for batch definition rows. It counts a batch id to test whether it exists, applies a
 * start update, lists batches by jar model and for queryRunAndWaitAutoBatch, fills DictContent
 * lists of groups and names, and reads a whole-run state model for a BatchBaseRunInfo.
 */
package com.almevel.admin.batchmanage.mapper;

import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;
import com.almevel.admin.batchmanage.model.SysBatchInfoModel;
import com.almevel.admin.batchmanage.model.SysBatchWholeRunStateModel;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 批次表
 * 
 *
 */
public interface SysBatchInfoMapper<T> extends BaseMapper<T> {

	/**
	 * 校验批次id 是否已经存在
	 * 
	 * @param batchId
	 * @return
	 */
	public int validBatchid(String batchId);

	
	/**
	 * The int result is the affected row count, so zero means no row matched the model.
	 */
	public int updateStart(SysBatchInfoModel model);

	public List<SysBatchInfoModel> queryByJarModelList(T t);

	public List<SysBatchInfoModel>  queryRunAndWaitAutoBatch();

	

	public List<DictContent> getBatchGroup(SysBatchInfoModel sysBatchInfoModel);

	

	/**
	 * Takes run identity and returns a SysBatchWholeRunStateModel, not a batch info model.
	 */
	public SysBatchWholeRunStateModel queryServiceIp(BatchBaseRunInfo batchRunInfo);

	public List<DictContent> getBatchname(@Param("orgCode")String orgCode);

	
}
