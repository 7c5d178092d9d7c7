/*
 * Keeps the run state of batches and their steps. There is one whole-run row per batch date, head
 * org code and batch id, per-step rows in the step-run table, and read-only lookups on
 * batch_control. A run starts with setBatchNormalRunning, which resets the step rows, rolls
 * statuses up to parent steps and rewrites the whole-run row. After that, step changes go through
 * updateStatus and batch changes through setBatchStatus and its wrappers. queryRunnableStepList
 * keeps only steps whose condition expression holds against per-org maps of which steps succeeded.
 * updateStatus and updateUpperState share this instance's lock.
 */
package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.batchmanage.batchUtil.LogUtil;
import com.almevel.admin.batchmanage.mapper.SysBatchControlMapper;
import com.almevel.admin.batchmanage.mapper.SysBatchInfoMapper;
import com.almevel.admin.batchmanage.mapper.SysBatchStepRunStateMapper;
import com.almevel.admin.batchmanage.mapper.SysBatchWholeRunStateMapper;
import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.admin.batchmanage.model.SysBatchInfoModel;
import com.almevel.admin.batchmanage.model.SysBatchStepRunStateModel;
import com.almevel.admin.batchmanage.model.SysBatchWholeRunStateModel;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.ExpAnalUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BatchService {

	@Autowired
	private SysBatchControlMapper<SysBatchControlModel> sysBatchControlMapper;

	@Autowired
	private SysBatchStepRunStateMapper<SysBatchStepRunStateModel> sysBatchStepRunStateMapper;

	@Autowired
	private SysBatchWholeRunStateMapper<SysBatchWholeRunStateModel> sysBatchWholeRunStateMapper;

	@Autowired
	private SysBatchInfoMapper<SysBatchInfoModel> sysBatchInfoMapper;

	/**
	 * Returns the enabled rows (stepstate '1') of batch_control that sit under the given parent
	 * step, in stepId order.
	 */
	public List<Map<String, Object>> getBatchList(String superstep) {

		return DBExecutor
				.doQueryMapList("select * from batch_control where superstep='" + superstep + "' and stepstate='1' order by stepId");
	}

	// 取一条流程
	public Map<String, Object> queryOne(String stepId) {

		return DBExecutor.doQueryMap("select  *  from batch_control where stepId='" + stepId + "' ");
	}

	public Map<String, Object> queryBySuper(String stepId, String superstep) {

		return DBExecutor
				.doQueryMap("select  *  from batch_control where stepId='" + stepId + "' and superstep='" + superstep + "' ");
	}

	// 查询父环节
	public String getSuperstep(String stepId) {
		return DBExecutor.doQuery("select superstep from batch_control where stepId='" + stepId + "' ");
	}

	// 查询环节状态
	public String getStepstatus(String stepId, String batchId) {
		return DBExecutor.doQuery("select stepstatus from batch_control where stepId='" + stepId + "' and batchid = '" + batchId + "'");
	}

	// 检查是否有错误的事务
	public int checkErrBatch(String batchId) {
		// Counts enabled steps of the batch that are in error; any value above zero means the
		// batch has a failed step.
		String tmpCount = DBExecutor.doQuery("select count(*) from batch_control where stepstatus='error' and stepstate='1' and batchid = '" + batchId + "' ");
		return Integer.parseInt(tmpCount);
	}

	/**
	 * 查询原来批次的最新状态，并判断该批次的最新状态 1 有错误步骤在跑，errorRunning 2 有正常步骤在跑，normalRunning 3 所有步骤跑成功，success
	 */
	public String judgeWholeState(BatchBaseRunInfo runInfo) {
		// Error and terminate are checked before the pending statuses, so a failed step wins over
		// pending ones. One error row plus three ready rows gives errorRunning. No error rows and
		// two retry rows gives normalRunning. Neither kind gives success, and so does a run with
		// no step rows at all.
		String batchStatus = "success";
		String tmpCount = DBExecutor.doQuery("select count(*) as count from SYS_BATCHSTEPRUNSTATE  where BATCHDATE='" + runInfo.getBatchDate() + "' and headOrgCode='"
				+ runInfo.getHeadOrgCode() + "' and STEPSTATUS in ('error','terminate') and batchid = '" + runInfo.getBatchId() + "'");
		if (Integer.parseInt(tmpCount) > 0) {
			batchStatus = "errorRunning";
		} else {
			tmpCount = DBExecutor.doQuery("select count(*) as count from SYS_BATCHSTEPRUNSTATE  where BATCHDATE='" + runInfo.getBatchDate() + "' and headOrgCode='"
					+ runInfo.getHeadOrgCode() + "' and STEPSTATUS in ('retry','skip','ready') and batchid = '" + runInfo.getBatchId() + "' ");
			if (Integer.parseInt(tmpCount) > 0) {
				batchStatus = "normalRunning";
			}
		}
		return batchStatus;
	}

	/**
	 * 设置最新步骤为正常运行状态
	 */
	public boolean setBatchNormalRunning(BatchBaseRunInfo runInfo) {
		// The order matters: stale step rows are removed, ready rows are inserted and then rolled
		// up to their parents, all before judgeWholeState reads them. The whole-run status is
		// therefore computed from the fresh rows.
		SysBatchStepRunStateModel stepState = new SysBatchStepRunStateModel();

		stepState.setBatchDate(runInfo.getBatchDate());
		stepState.setBatchId(runInfo.getBatchId());
		stepState.setHeadOrgCode(runInfo.getHeadOrgCode());
		// 删除脏数据
		sysBatchStepRunStateMapper.deleteUseless(stepState);
		// 插入具体某天的步骤
		stepState.setStepStatus("ready");
		sysBatchStepRunStateMapper.insertReady(stepState);
		// 修改上级状态
		updateUpperState(runInfo);
		SysBatchWholeRunStateModel cond = new SysBatchWholeRunStateModel();
		cond.setBatchDate(runInfo.getBatchDate());
		cond.setHeadOrgCode(runInfo.getHeadOrgCode());
		cond.setBatchId(runInfo.getBatchId());
		// The whole-run row is deleted and inserted again rather than updated, so a rerun gets a
		// new begin time and the current run type.
		sysBatchWholeRunStateMapper.delete(cond);
		cond.setBeginTime(DateUtil.getCurTime());
		String batchStatus = judgeWholeState(runInfo);
		cond.setBatchStatus(batchStatus);
		// 设置批次类型
		cond.setRunType(runInfo.getRunType());
		sysBatchWholeRunStateMapper.insert(cond);
		// Success here means no step row is in error, terminate, retry, skip or ready, so there is
		// nothing to run. The false return tells the caller the batch ended at once.
		if ("success".equals(batchStatus)) {
			LogUtil.logScreen(runInfo, "批次开始执行，但没有可执行步骤，自动结束");
			return false;
		}
		LogUtil.logScreen(runInfo, "批次开始执行");
		return true;
	}

	/**
	 * 设置批次为错误运行状态
	 */
	public void setBatchErrorRunning(BatchBaseRunInfo runInfo) {
		setBatchStatus(runInfo, "errorRunning");
	}

	/**
	 * 批次整体状态不存在时插入就绪状态
	 */
	public void insertWholeBatchReadyStatus(BatchBaseRunInfo runInfo) {
		SysBatchWholeRunStateModel wholeModel = new SysBatchWholeRunStateModel();
		wholeModel.setBatchDate(runInfo.getBatchDate());
		wholeModel.setBatchId(runInfo.getBatchId());
		wholeModel.setHeadOrgCode(runInfo.getHeadOrgCode());
		wholeModel.setRunType(runInfo.getRunType());
		// Inserts only when no whole-run row matches; an existing row keeps its status and begin
		// time.
		SysBatchWholeRunStateModel resultModel = sysBatchWholeRunStateMapper.queryOne(wholeModel);
		if (resultModel == null) {
			wholeModel.setBatchStatus("ready");
			wholeModel.setBeginTime(DateUtil.getCurTime());
			sysBatchWholeRunStateMapper.insert(wholeModel);
		}
	}

	/**
	 * 设置批次成功的状态
	 */
	public void setBatchSuccess(BatchBaseRunInfo runInfo) {
		// Unlike setBatchStatus, this also stamps the end time.
		SysBatchWholeRunStateModel cond = new SysBatchWholeRunStateModel();
		cond.setBatchDate(runInfo.getBatchDate());
		cond.setBatchId(runInfo.getBatchId());
		cond.setHeadOrgCode(runInfo.getHeadOrgCode());
		cond.setBatchStatus("success");
		cond.setEndTime(DateUtil.getCurTime());
		sysBatchWholeRunStateMapper.updateStatus(cond);
	}

	/**
	 * 设置批次人工中止状态
	 */
	public void setBatchTerminate(BatchBaseRunInfo runInfo) {
		// Marks the batch terminated first, then closes its step rows with the current end time
		// and a duration of 0.
		setBatchStatus(runInfo, "terminate");
		SysBatchStepRunStateModel data = new SysBatchStepRunStateModel();
		data.setBatchDate(runInfo.getBatchDate());
		data.setHeadOrgCode(runInfo.getHeadOrgCode());
		data.setBatchId(runInfo.getBatchId());
		data.setEndTime(DateUtil.getCurTime());
		data.setDuration(0L);
		sysBatchStepRunStateMapper.updateTerminateStatus(data);
		LogUtil.logScreen(runInfo, "批次被人工终止");
	}

	/**
	 * 设置批次为运行状态
	 */
	public void setBatchRunning(BatchBaseRunInfo runInfo) {
		setBatchStatus(runInfo, "running");
	}

	/**
	 * 设置批次状态为batchStatus
	 */
	private void setBatchStatus(BatchBaseRunInfo runInfo, String batchStatus) {
		// Shared by the errorRunning, terminate, running and ready transitions; it sets no time
		// fields.
		SysBatchWholeRunStateModel cond = new SysBatchWholeRunStateModel();
		cond.setBatchDate(runInfo.getBatchDate());
		cond.setHeadOrgCode(runInfo.getHeadOrgCode());
		cond.setBatchStatus(batchStatus);
		cond.setBatchId(runInfo.getBatchId());
		sysBatchWholeRunStateMapper.updateStatus(cond);
	}

	/**
	 * 判断批次的步骤是否已经执行成功
	 */
	public boolean judgeBatchComplete(BatchBaseRunInfo batchRunInfo) {
		// An empty step set counts as complete, since it gives a count of zero.
		int count = sysBatchStepRunStateMapper.queryUnsuccessCount(batchRunInfo);
		if (count > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 判断执行结果上报批次的步骤是否已经执行成功
	 */
	public boolean judgeExecuteBatchComplete() {
		// Takes no run info, so the count is not narrowed to one date, org or batch.
		int count = sysBatchStepRunStateMapper.queryExecuteUnsuccessCount();
		if (count > 0) {
			return false;
		} else {
			return true;
		}
	}

	public int getStepCount(String batchId, String superstep) {
		// Counts enabled children of a parent step that have not yet succeeded, joining
		// batch_control to the step relation table on both batchid and stepid.
		String tmpCount = DBExecutor.doQuery(
				"select count(*) as count from batch_control a inner join SYS_BATCHSTEPRElA b on a.batchid = b.batchid and a.stepid = b.stepid where a.superstep='" + superstep
						+ "' and stepstate='1' and stepstatus!='success' and b.batchid = '" + batchId + "'");
		return Integer.parseInt(tmpCount);
	}

	@Deprecated
	public List<Map<String, Object>> queryErrorStepList(String batchId) {
		String sql = "select * from batch_control a inner join SYS_BATCHSTEPRElA b on a.batchid = b.batchid and a.stepid = b.stepid where b.batchid = '" + batchId
				+ "' and stepstatus='error' and stepstate='1' order by a.stepId";
		return DBExecutor.doQueryMapList(sql);
	}

	public List<SysBatchControlModel> queryNeedRunStepList(BatchBaseRunInfo runInfo) {
		return sysBatchControlMapper.queryNeedRunStepList(runInfo);
	}

	/**
	 * 查询可运行步骤
	 * 
	 * @return
	 */
	public List<SysBatchControlModel> queryRunnableStepList() {
		List<SysBatchControlModel> stepList = new ArrayList<SysBatchControlModel>();
		List<SysBatchControlModel> tmpList = sysBatchControlMapper.queryRunnableStepList();
		// Returns early so the success map is not queried when there are no candidates.
		if (tmpList.isEmpty()) {
			return stepList;
		}
		// The success map is built once per call, and each head org gets one ExpAnalUtil that is
		// reused. For example, two candidate steps of org A and one of org B create two
		// evaluators.
		Map<String, Map<String, Boolean>> stepSuccessMap = queryIsStepSuccessMap();
		Map<String, ExpAnalUtil> utilMap = new HashMap<String, ExpAnalUtil>();
		for (SysBatchControlModel data : tmpList) {
			String headOrgCode = data.getHeadOrgCode();
			ExpAnalUtil util = utilMap.get(headOrgCode);
			if (util == null) {
				util = new ExpAnalUtil(stepSuccessMap.get(headOrgCode));
				utilMap.put(headOrgCode, util);
			}
			String conditions = data.getConditions();
			// A step is kept when it has no condition, or when its condition evaluates to Boolean
			// true. An empty condition skips analyse entirely.
			if (StringUtil.isEmpty(conditions) || (Boolean) util.analyse(conditions)) {
				stepList.add(data);
			}
		}
		return stepList;
	}

	/**
	 * 获取基础步骤是否成功的map
	 * 
	 * @return
	 */
	private Map<String, Map<String, Boolean>> queryIsStepSuccessMap() {
		// Groups every step-run row by head org into stepId to satisfied flags.
		List<SysBatchStepRunStateModel> successList = sysBatchStepRunStateMapper.queryList(null);
		// 存放包含的条件是否满足的map
		// key为当前步骤的headOrgCode、包含的条件步骤id、resultMap
		// value为是否满足条件
		Map<String, Map<String, Boolean>> condDataMap = new HashMap<String, Map<String, Boolean>>();
		for (SysBatchStepRunStateModel data : successList) {
			String headOrgCode = data.getHeadOrgCode();
			Map<String, Boolean> tmpMap = condDataMap.get(headOrgCode);
			if (tmpMap == null) {
				tmpMap = new HashMap<String, Boolean>();
				condDataMap.put(headOrgCode, tmpMap);
			}
			// A success status, or no status at all, counts as satisfied. A row in running maps to
			// false, a row with a null status maps to true. A repeated stepId within one org keeps
			// the flag of the later row.
			if ("success".equals(data.getStepStatus()) || null == data.getStepStatus()) {
				tmpMap.put(data.getStepId(), true);
			} else {
				tmpMap.put(data.getStepId(), false);
			}
		}
		return condDataMap;
	}

	/**
	 * 设置步骤为运行状态
	 */
	public void setRunning(BatchBaseRunInfo runInfo, String stepId, Date beginTime) {
		updateStatus(runInfo, stepId, "running", beginTime, null);
	}

	/**
	 * 设置步骤为重试状态
	 */
	public void setRetry(BatchBaseRunInfo runInfo, String stepId, Date beginTime, String msg) {
		updateStatus(runInfo, stepId, "retry", beginTime, "出错自动重跑步骤未执行成功,等待重新执行,错误信息:" + msg);
	}

	/**
	 * 设置步骤成功运行状态
	 */
	public void setRunEnd(BatchBaseRunInfo runInfo, String stepId, Date beginTime, String msg) {
		updateStatus(runInfo, stepId, "success", beginTime, msg);
	}

	/**
	 * 设置步骤为错误运行状态
	 */
	public void setRunErr(BatchBaseRunInfo runInfo, String stepId, Date beginTime, String msg) {
		updateStatus(runInfo, stepId, "error", beginTime, msg);
		// A step error also moves the whole batch to errorRunning.
		setBatchErrorRunning(runInfo);
	}

	/**
	 * 设置步骤为人工终止状态
	 */
	public void setRunTerminate(BatchBaseRunInfo runInfo, String stepId, Date beginTime, String msg) {
		updateStatus(runInfo, stepId, "terminate", beginTime, msg);
	}

	/**
	 * 设置步骤为未运行状态
	 */
	public void setRunNo(BatchBaseRunInfo runInfo, String stepId) {
		// A null beginTime is fine here, because only success and error compute a duration.
		updateStatus(runInfo, stepId, "ready", null, null);
	}


	public void updateStatusBatch(BatchBaseRunInfo runInfo, String stepId) {
		SysBatchStepRunStateModel model = new SysBatchStepRunStateModel();
		model.setBatchDate(runInfo.getBatchDate());
		model.setBatchId(runInfo.getBatchId());
		model.setHeadOrgCode(runInfo.getHeadOrgCode());
		model.setRunType(runInfo.getRunType());
		// The step id is wrapped in single quotes, so the mapper receives a quoted literal: stepId
		// S01 becomes 'S01'.
		model.setStepId("'" + stepId + "'");
		sysBatchStepRunStateMapper.updateStatusBatch(model);
	}
	
	/**
	 * 更新环节状态
	 * 
	 * @param runInfo
	 * @param stepId
	 * @param stepStatus
	 * @param beginTime
	 */
	// synchronized with updateUpperState: the roll-up reads a run's rows before it writes them, and a step's row
	// updated in between deadlocks with it
	public synchronized void updateStatus(BatchBaseRunInfo runInfo, String stepId, String stepStatus, Date beginTime, String msg) {
		SysBatchStepRunStateModel data = new SysBatchStepRunStateModel();
		data.setBatchId(runInfo.getBatchId());
		data.setBatchDate(runInfo.getBatchDate());
		data.setHeadOrgCode(runInfo.getHeadOrgCode());
		data.setStepId(stepId);
		data.setStepStatus(stepStatus);
		data.setMsg(msg);
		data.setBeginTime(DateUtil.dateTimeToStr(beginTime));
		// For success and error, beginTime must not be null, or getTime throws
		// NullPointerException. Duration is in milliseconds: a step begun 5 seconds before now
		// gets 5000. Other statuses leave end time and duration unset on the model.
		if ("success".equals(stepStatus) || "error".equals(stepStatus)) {
			Date now = new Date();
			data.setEndTime(DateUtil.dateTimeToStr(now));
			data.setDuration(now.getTime() - beginTime.getTime());
		}
		sysBatchStepRunStateMapper.updateStatus(data);
	}

	/**
	 * 查询出正在运行的和待运行的服务
	 * 
	 * @return
	 */
	public List<SysBatchInfoModel> queryRunAndWaitAutoBatch() {
		return sysBatchInfoMapper.queryRunAndWaitAutoBatch();
	}

	public SysBatchInfoModel queryBatchInfo(String batchId) {
		return sysBatchInfoMapper.queryOne(batchId);
	}

	/**
	 * 查询手动重跑批次
	 * 
	 * @return
	 */
	public List<SysBatchWholeRunStateModel> queryReRunAppBatch() {
		return sysBatchWholeRunStateMapper.queryReRunAppBatch();
	}

	/**
	 * 恢复批次状态
	 */
	public void updateContinueStatus(BatchBaseRunInfo runInfo) {
		// 原来运行状态强制为 ready
		setBatchStatus(runInfo, "ready");

		// 再将运行中的步骤更新为 retry
		SysBatchStepRunStateModel stepModel = new SysBatchStepRunStateModel();
		stepModel.setStepStatus("retry");
		stepModel.setBatchDate(runInfo.getBatchDate());
		stepModel.setHeadOrgCode(runInfo.getHeadOrgCode());
		stepModel.setBatchId(runInfo.getBatchId());
		stepModel.setCondStatus("running");

		// Only rows matching this batch date, org and batch id are targeted, with running as the
		// status to replace.
		sysBatchStepRunStateMapper.updateStatusToStatus(stepModel);

	}

	/**
	 * 处理批次类型表
	 * 
	 */
	public void updateBatchSerial(String batchId) {
		SysBatchInfoModel data = new SysBatchInfoModel();
		// Only the batch id is set; the org and both dates are passed as null explicitly.
		data.setHeadOrgCode(null);
		data.setStartdate(null);
		data.setEnddate(null);
		data.setBatchId(batchId);
		sysBatchInfoMapper.updateStart(data);
	}

	/**
	 * 更新上级步骤状态（即：每个上级步骤，它的下级存在一个状态，则更新为该状态）
	 * 
	 * @param runInfo
	 */
	public synchronized void updateUpperState(BatchBaseRunInfo runInfo) {
		int n = 0;
		// Repeats the roll-up until a pass changes no rows, so a change made by one pass can feed
		// the next. MySQL uses its own mapper statement.
		if ("mysql".equals(SystemUtil.getDbType())) {
			do {
				n = sysBatchStepRunStateMapper.updateAnyMySQL(runInfo);
			} while (n != 0);
		} else {
			do {
				n = sysBatchStepRunStateMapper.updateAny(runInfo);
			} while (n != 0);
		}
	}

	public List<SysBatchWholeRunStateModel> queryRunningBatchInfoList(String batchdate) {
		// This overload narrows only by batch date.
		BatchBaseRunInfo runInfo = new BatchBaseRunInfo();
		runInfo.setBatchDate(batchdate);
		return sysBatchWholeRunStateMapper.queryRunningBatchInfoList(runInfo);
	}

	public List<SysBatchWholeRunStateModel> queryRunningBatchInfoList(BatchBaseRunInfo runInfo) {
		return sysBatchWholeRunStateMapper.queryRunningBatchInfoList(runInfo);
	}

	public SysBatchWholeRunStateModel queryServiceIP(BatchBaseRunInfo runInfo) {
		return sysBatchInfoMapper.queryServiceIp(runInfo);
	}

	/**
	 * 查询包含某一地市的批次
	 * 
	 * @param headOrgCode
	 * @return
	 */
	public List<BatchBaseRunInfo> queryInBatch(String headOrgCode) {
		// Only the head org code is set as a condition.
		BatchBaseRunInfo batchBaseRunInfo = new BatchBaseRunInfo();
		batchBaseRunInfo.setHeadOrgCode(headOrgCode);
		return sysBatchWholeRunStateMapper.queryDefaultCondition(batchBaseRunInfo);
	}

	/**
	 * 应用级跑批校验，查询批次在指定的批次日期之前是否存在已经成功的
	 * 
	 * @param runInfo
	 * @return
	 */
	public boolean selectBatchDateIsSuccess(BatchBaseRunInfo runInfo) {
		boolean state = false;
		Integer num = sysBatchStepRunStateMapper.selectBatchDateIsSuccess(runInfo);
		// A null or zero count gives false, meaning no earlier successful run.
		if (null != num && num > 0) {
			state = true;
		}
		return state;
	}

	/**
	 * 检测重复运行批次
	 */
	public boolean queryBatchKeyIsSuccess(BatchBaseRunInfo runInfo) {
		// The result is inverted: true means no successful run exists for this key. A count of 1
		// returns false, and a null count is treated like zero.
		boolean state = true;
		Integer num = sysBatchWholeRunStateMapper.queryBatchKeyIsSuccess(runInfo);
		if (null != num && num > 0) {
			state = false;
		}
		return state;
	}

	public int queryBatchInterceptCodi(String headOrgCode, String stepId) {
		return sysBatchStepRunStateMapper.queryBatchInterceptCodi(headOrgCode, stepId);
	}
}
