/*
 * Mapper linking batch groups to steps. It inserts and deletes links by group or by step, saves
 * super step entries and reads step ids back as Strings.
 */
package com.almevel.admin.batchmanage.mapper;

import com.almevel.common.base.BaseMapper;

import java.util.List;

public interface SysBatchGrpStepRelaMapper<T> extends BaseMapper<T> {

	public void insertBatchGrpStepRela(T t);

	public List<String> queryStepid(T t);

	public void deleteByGroupId(T t);

	public void deleteByStepId(T t);

	public void saveSuperStep(T t);
	public List<String> querySuperStepMysql(T t);

}
