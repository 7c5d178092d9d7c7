/*
 * Mapper for batch step relations that reads step ids as Strings and deletes by step id.
 */
package com.almevel.admin.batchmanage.mapper;

import com.almevel.common.base.BaseMapper;

import java.util.List;

public interface SysBatchStepRelaMapper<T> extends BaseMapper<T> {


	public List<String> queryStepid(String batchid);

	public List<String> queryStepidAll();

	/**
	 * Returns the number of deleted rows.
	 */
	public int deleteByStepId(String s);
	
}
