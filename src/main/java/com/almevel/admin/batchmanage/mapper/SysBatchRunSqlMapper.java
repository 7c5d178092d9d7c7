/*
 * Mapper that saves, queries and deletes SysBatchRunSqlModel records tied to a batch.
 */
package com.almevel.admin.batchmanage.mapper;

import com.almevel.admin.batchmanage.model.SysBatchRunSqlModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

public interface SysBatchRunSqlMapper<T> extends BaseMapper<T> {

	public void saveRunSql(SysBatchRunSqlModel model);

	public List<SysBatchRunSqlModel> queryRunSql(SysBatchRunSqlModel model);

	/**
	 * Removes records by batch id alone, with no model filter.
	 */
	public void deleteRunSql(String batchId);

}
