/*
 * Mapper for batch timing analysis. It reads a default batch id, the date range of a batch, the
 * largest times between a current and a comparison date, per-step time lists filtered by count and
 * rate thresholds, and the run history of one step.
 */
package com.almevel.admin.batchmanage.mapper;

import com.almevel.admin.batchmanage.model.SysBatchLogAnalysisModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 批量耗时分析
 * 
 *
 */
public interface SysBatchTimeAnalysisMapper<T> extends BaseMapper<T> {

	public String queryDefaultBatchid();

	/**
	 * Returns a raw Map whose keys come from the column aliases in the SQL mapping, so callers
	 * must use those exact keys.
	 */
	public Map getBatchMaxAndMinDate(@Param("batchid") String batchid);

	public Map getComMaxTime(@Param("batchid") String batchid, @Param("curdate") String curdate,
			@Param("comdate") String comdate);

	/**
	 * comnum and comrate are boxed Doubles bound by name, so null can be passed if the mapping
	 * allows it.
	 */
	public List<SysBatchLogAnalysisModel> getComTimeList(@Param("batchid") String batchid, @Param("curdate") String curdate,
			@Param("comdate") String comdate, @Param("comnum") Double comnum, @Param("comrate") Double comrate);

	public List<SysBatchLogAnalysisModel> getCurTimeList(@Param("batchid") String batchid, @Param("curdate") String curdate);

	/**
	 * Each Map is one row keyed by column alias, with no model type.
	 */
	public List<Map> getStepTimesList(@Param("batchid") String batchid, @Param("stepid") String stepid);

}
