/*
 * Mapper for batch control rows of type T. On top of the BaseMapper operations, it returns
 * DictContent entries for a batch tree, the maximum id, runnable and needed step lists, and checks
 * on configured group step lists.
 */
package com.almevel.admin.batchmanage.mapper;

import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 批次控制表，作为批量中的一个核心表，对外提供了批量启停的基本能力
 * 
 *
 */
public interface SysBatchControlMapper<T> extends BaseMapper<T> {

	public List<DictContent> getBatchTree();

	/**
	 * The maximum id comes back as a String, so callers must parse it if they need a number.
	 */
	public String selectMaxId(T t);
	
	/**
	 * step1:查询运行中批次的待执行步骤集合
	 */
	public List<T> queryRunnableStepList();

	/**
	 * step2:查询本次运行中不在执行周期内、发起时即关闭的步骤集合
	 */
	public List<T> queryNeedRunStepList(BatchBaseRunInfo batchRunInfo);
	
	/**
	 * 查询出所有的步骤
	 * @return
	 */
	public List<T> queryAllStep();

	
	/**
	 * 校验执行的配置集合是否正确
	 * @param grplist
	 * @return
	 */
	public  List<T> getCheckConfigGrpStep(@Param("grplist")List<String> grplist);

	public List<T> getCheckConfigStep(@Param("grplist")List<String> grplist);

	

}
