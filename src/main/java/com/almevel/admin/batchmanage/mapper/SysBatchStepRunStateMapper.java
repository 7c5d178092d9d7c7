package com.almevel.admin.batchmanage.mapper;

import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface SysBatchStepRunStateMapper<T> extends BaseMapper<T> {
     
	public List<T> queryBatchStateList(T entity);
	
	/**
	 * Count companion of queryBatchStateList; both take the same filter entity, so their
	 * conditions must match for totals to agree.
	 */
	public int queryBatchStateListCount(T entity);
	
	public List<T> selBatchControlList(T entity);
	
	/**
	 * Single-row result: if more than one row matches, MyBatis throws TooManyResultsException.
	 */
	public T selBatchControl(T entity);
	
	/**
	 * Takes the same argument as selBatchControlList; the name marks it for MySQL 5.7.
	 */
	public List<T> selBatchControlListMysql57(T entity);
	
	public void  updateStatus(T entity);
	
	/**
	 * 根据运行状态位来更新
	 * @param t
	 */
	public void  updateStatusToStatus(T t);
	
	/**
	 * 执行中，失败，中断-->等待
	 * @param t
	 * @return
	 */
	public  int  updateUpper(T t);
	
	/**
	 * 按下级步骤状态更新上级（不可执行）步骤状态，返回更新的行数
	 * @return
	 */
	public int updateAny(BatchBaseRunInfo batchRunInfo);
	
	/**
	 * mysql更新
	 * @param batchRunInfo
	 * @return
	 */
	public int  updateAnyMySQL(BatchBaseRunInfo batchRunInfo);
	
	
	/**
	 * Returns a boxed Integer, so unboxing a null result throws NullPointerException.
	 */
	public Integer  queryUnsuccessCount(BatchBaseRunInfo batchRunInfo);
	
	/**
	 * 单次执行的
	 * @return
	 */
	public  Integer queryExecuteUnsuccessCount();
	
	public void updateTerminateStatus(T entity);

	/**
	 * 初始化批次状态
	 * @param t
	 */
	void insertReady(T t);
	
	public void deleteUseless(T t);
	
	
	/**
	 * 查询批次执行节点详情
	 * @param t
	 * @return
	 */
	public List<DictContent> getBatchStepTree(T t);
	
	/**
	 * 获取一条条批次数据
	 * @param stepId
	 * @return
	 */
	public  DictContent  getBatchStepOne(@Param("stepId")String stepId);
	
	/**
	 * 将所有当前失败批次的出错、终止步骤置为重跑类型.
	 * @param t
	 */
	public void updateBatchStepStatusForRetry(T t);
	
	
	/**
	 * 将所有当前失败批次置为跳过和继续类型.
	 * @param t
	 */
	public void updateBatchStepStatusForSkip(T t);
	/**
	 * 将当前批次和后续的 -->为批次状态，则将正在执行的步骤置为失败
	 * @param t
	 */
	public  void updateStatusBatch(T t);
	
	
	/**
	 * 从进度表中获取失败数据并进行重试任务
	 * @return
	 */
	public  List<SysBatchControlModel> reTry();
	
	
	/**
	 * Returns an int count rather than a boolean.
	 */
	public  int isInRunning(T t);
	
	
	public  void updateRetry(T t);
	
	/**
	 *查询出失败的step_id和超级step_id集合
	 *
	 * @param t
	 * @return
	 */
	public List<String> queryRetryStep(T t);
	
	/**
	 * Oracle and MySQL forms of the retry update, both taking the same argument.
	 */
	public void  updateRetryByOrcl(T t);
	
	public void  updateRetryByMysql(T t);
	/**
	 * 查询运行表，成功时间
	 * @param batchRunInfo
	 * @return
	 */
	public Integer selectBatchDateIsSuccess(BatchBaseRunInfo batchRunInfo);
	
	
	/**
	 * 查询日期及机构是否允许运行
	 * @return
	 */
	public Integer queryBatchInterceptCodi(@Param("headOrgCode")String headOrgCode, @Param("stepId") String stepId);
	
}
