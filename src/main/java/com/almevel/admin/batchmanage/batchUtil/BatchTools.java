/*
 * Static helpers that the batch runner uses around a single step. Pre-run checks confirm that the
 * database answers a trivial query and that this host may start the batch. doExecStep then decides
 * whether a step is skipped, out of cycle or run, picks the executing bean from the step type, and
 * records the result through BatchService. Errors are sent to every IMsgSendService bean through
 * batchSendMessage. The same per-org map from BatchParamMap is passed to every step of that org.
 */
package com.almevel.admin.batchmanage.batchUtil;

import com.almevel.admin.batchmanage.batchService.BatchService;
import com.almevel.admin.batchmanage.batchService.IMsgSendService;
import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.admin.batchmanage.model.SysBatchWholeRunStateModel;
import com.almevel.common.base.BaseBatchService;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.ExpAnalUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 批次工具类：批次服务获取、运行前检查、消息发送及单个步骤的执行
 */
public class BatchTools {

	/** 全部法人行的机构代码，不能与实际机构代码相同 */
	private static final String ALL_HEAD_ORG = "ALL";

	/** 步骤类型与执行服务bean名称的对应关系，java类型的步骤由methodimpls指定bean名称 */
	private static final Map<String, String> STEP_SERVICE_MAP = new HashMap<String, String>();

	static {
		// A runtype found neither here nor equal to java makes getStepService throw.
		STEP_SERVICE_MAP.put("sql", "SQLService");
		STEP_SERVICE_MAP.put("shell", "shellService");
		STEP_SERVICE_MAP.put("dataload", "dataLoadService");
	}

	/**
	 * 命令行输出
	 */
	public static void print(String msg) {
		System.out.println(msg);
	}

	public static BatchService getBatchService() {
		// Looks the service up on every call instead of caching it.
		return (BatchService) ServiceAssistant.getServiceBean("batchService");
	}

	/**
	 * 全部法人行的机构代码
	 */
	public static String getAllHeadOrg() {
		return ALL_HEAD_ORG;
	}

	/**
	 * 检查数据库是否可以连接
	 */
	public static void checkDBLink() {
		try {
			// DB2 runs a VALUES statement instead of selecting from dual. Any exception, not only
			// an SQL one, becomes a ServiceException.
			DBExecutor.doQuery(SystemUtil.isUsingDB2() ? "values 1" : "select 1 from dual");
		} catch (Exception e) {
			throw new ServiceException("数据库连接失败，不能发起批次", e);
		}
	}

	/**
	 * 批次指定了执行服务器IP时，只能在该服务器上发起
	 */
	public static void checkServiceIp(BatchBaseRunInfo runInfo) {
		SysBatchWholeRunStateModel model = getBatchService().queryServiceIP(runInfo);
		// No record or an empty IP means there is no restriction; otherwise the configured IP must
		// be one of this host's addresses.
		if (model != null && StringUtil.isNotEmpty(model.getServiceIp())
				&& !SystemUtil.getHostIps().contains(model.getServiceIp())) {
			throw new ServiceException("批次[" + runInfo.getBatchId() + "]指定在服务器[" + model.getServiceIp()
					+ "]上执行，当前服务器不能发起");
		}
	}

	/**
	 * 将批次事件（ready、success、error）交给所有的消息发送服务
	 *
	 * @param batch 批次及步骤信息
	 * @param msg 消息内容，可以为空
	 * @param status 事件状态
	 */
	public static void batchSendMessage(SysBatchControlModel batch, String msg, String status) {
		Map<String, IMsgSendService> sendServiceMap = ServiceAssistant.getApplicationContext()
				.getBeansOfType(IMsgSendService.class);
		// When there are no sender beans, the parameter map is never built.
		if (sendServiceMap.isEmpty()) {
			return;
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("batchId", batch.getBatchId());
		param.put("batchDate", batch.getBatchDate());
		param.put("headOrgCode", batch.getHeadOrgCode());
		param.put("stepId", batch.getStepId());
		param.put("stepName", batch.getStepname());
		param.put("msg", msg);
		param.put("status", status);
		// Every sender receives the same map, so changes one sender makes are visible to the
		// senders after it.
		for (IMsgSendService sendService : sendServiceMap.values()) {
			// 消息发送失败只记录日志，不影响批次运行
			try {
				sendService.sendMess(param);
			} catch (Exception e) {
				// A failing sender is logged and the loop goes on to the next one.
				LogUtil.logScreen(batch, "批次消息发送失败", e);
			}
		}
	}

	/**
	 * 执行一个批次步骤：人工跳过和不在执行周期内的步骤直接置为成功，其他步骤按步骤类型交给执行服务，
	 * 执行成功置为成功，出错时自动重跑的步骤置为重试，否则置为错误并发送消息。异常不向外抛出。
	 *
	 * @param batch 步骤信息，beginTime 由调用方设置
	 * @param paramMap 批次运行参数
	 */
	public static void doExecStep(SysBatchControlModel batch, BatchParamMap paramMap) {
		// 不可执行步骤的状态由下级步骤汇总
		if ("inexecutable".equals(batch.getRuntype())) {
			// Returns without changing any status or writing any log.
			return;
		}
		BatchService batchService = getBatchService();
		// Steps write results into this shared map, and later steps, including user-defined cycle
		// formulas, read from it.
		Map<String, String> stepParamMap = paramMap.getMap(batch.getHeadOrgCode());
		try {
			// The skip check runs before the cycle check, so the cycle of a skipped step is never
			// evaluated.
			if ("skip".equals(batch.getStepStatus())) {
				LogUtil.logScreen(batch, "步骤被人工跳过");
				// Skipped and out-of-cycle steps both end through setRunEnd with the reason as the
				// message; a real success passes null.
				batchService.setRunEnd(batch, batch.getStepId(), batch.getBeginTime(), "人工跳过");
				return;
			}
			// isInCycle can throw for an unknown cycle or a failing formula, and that is recorded
			// as a step error by the catch below.
			if (!isInCycle(batch, stepParamMap)) {
				LogUtil.logScreen(batch, "步骤不在执行周期内");
				batchService.setRunEnd(batch, batch.getStepId(), batch.getBeginTime(), "不在执行周期内");
				return;
			}
			LogUtil.logScreen(batch, "步骤开始执行");
			// An unknown step type also throws here and ends in the catch.
			getStepService(batch).process(batch, stepParamMap);
			batchService.setRunEnd(batch, batch.getStepId(), batch.getBeginTime(), null);
			LogUtil.logScreen(batch, "步骤执行成功");
		} catch (Exception e) {
			// Falls back to toString when the exception has no message, for example a
			// NullPointerException, so the stored reason is never empty.
			String msg = StringUtil.isNotEmpty(e.getMessage()) ? e.getMessage() : e.toString();
			LogUtil.logScreen(batch, "步骤执行失败", e);
			// isautorun "1" records a retry and sends no message. Any other value, including null,
			// records an error and sends an error event.
			if ("1".equals(batch.getIsautorun())) {
				batchService.setRetry(batch, batch.getStepId(), batch.getBeginTime(), msg);
			} else {
				batchService.setRunErr(batch, batch.getStepId(), batch.getBeginTime(), msg);
				batchSendMessage(batch, msg, "error");
			}
		}
	}

	/**
	 * 按步骤类型取执行服务
	 */
	private static BaseBatchService getStepService(SysBatchControlModel batch) {
		String beanName;
		// Java steps name their bean directly in methodimpls; sql, shell and dataload use the
		// fixed map.
		if ("java".equals(batch.getRuntype())) {
			beanName = batch.getMethodimpls();
		} else if (STEP_SERVICE_MAP.containsKey(batch.getRuntype())) {
			beanName = STEP_SERVICE_MAP.get(batch.getRuntype());
		} else {
			throw new ServiceException("步骤类型[" + batch.getRuntype() + "]未定义");
		}
		return ServiceAssistant.getServiceBean(beanName, BaseBatchService.class);
	}

	/**
	 * 判断批次日期是否在步骤的执行周期内：day 每日，month 月末，quarter 季末，halfyear 半年末，year 年末，
	 * userDefine 按自定义公式（jexl表达式，可使用批次运行参数及 batchDate），未指定周期时每日执行
	 */
	private static boolean isInCycle(SysBatchControlModel batch, Map<String, String> stepParamMap) {
		String implcycle = batch.getImplcycle();
		// A null or empty cycle behaves like day.
		if (StringUtil.isEmpty(implcycle) || "day".equals(implcycle)) {
			return true;
		}
		if ("userDefine".equals(implcycle)) {
			Map<String, Object> dataMap;
			// Copying iterates the synchronized map, which requires holding its lock because other
			// step threads may be writing to it.
			synchronized (stepParamMap) {
				dataMap = new HashMap<String, Object>(stepParamMap);
			}
			// batchDate is put in after the copy, so it overrides any parameter of the same name.
			dataMap.put("batchDate", batch.getBatchDate());
			// Only a Boolean TRUE counts; a string "true", a number or null means the step is not
			// in cycle.
			return Boolean.TRUE.equals(new ExpAnalUtil(batch.getUserformula(), dataMap).analyse());
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(DateUtil.strToDate(batch.getBatchDate()));
		// Month end means the batch date is the last day of its month, for example day 30 of a
		// 30-day month or day 28 of a 28-day February.
		boolean monthEnd = calendar.get(Calendar.DAY_OF_MONTH) == calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
		int month = calendar.get(Calendar.MONTH) + 1;
		if ("month".equals(implcycle)) {
			return monthEnd;
		} else if ("quarter".equals(implcycle)) {
			// Example: the month-end of month 9 passes quarter (9 % 3 == 0) but fails halfyear (9
			// % 6 == 3).
			return monthEnd && month % 3 == 0;
		} else if ("halfyear".equals(implcycle)) {
			return monthEnd && month % 6 == 0;
		} else if ("year".equals(implcycle)) {
			return monthEnd && month == 12;
		}
		// Reached only for a cycle name not handled above.
		throw new ServiceException("步骤执行周期[" + implcycle + "]未定义");
	}
}
