/*
 * Runs and watches batches, keyed by head org code. init marks a batch running, registers its info
 * and step parameters, and starts its first steps. run loops: it takes runnable steps from the
 * batch service and starts each on its own thread, up to a configured cap. It then waits on this
 * object's monitor and checks each registered batch for completion. The running count is
 * startedThread minus finishedThread, and only finishAddOne raises finishedThread. stepStop and
 * stop interrupt the threads recorded for one head org, and run returns once batchInfoMap is
 * empty.
 */
package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.batchmanage.batchUtil.BatchParamMap;
import com.almevel.admin.batchmanage.batchUtil.BatchTools;
import com.almevel.admin.batchmanage.batchUtil.LogUtil;
import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.admin.batchmanage.model.SysBatchInfoModel;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * @描述: 监控步骤的启动，完成，终止和启动。
 */
public class BatchMonitorThread implements Runnable {
    /**
     * Parameters handed to every step, per head org; init and startStepList fill "workDate" and
     * "headOrgCode".
     */
    private volatile BatchParamMap paramMap = new BatchParamMap();
    /**
     * Batches still being watched; run keeps looping while this holds any entry. A later put for
     * the same head org replaces the earlier batch.
     */
    private volatile Map<String, SysBatchInfoModel> batchInfoMap = new ConcurrentHashMap<String, SysBatchInfoModel>();
    /**
     * Per-org lists are CopyOnWriteArrayList, so stepStop and stop can iterate while removeThread
     * removes. Lists are never taken out of the map itself.
     */
    private volatile Map<String, List<Thread>> threadMap = new ConcurrentHashMap<String, List<Thread>>();

    /**
     * Interrupts live, not yet interrupted threads whose name is in stepList, then marks every
     * listed step and the whole batch as errored, even when no thread matched. With no thread list
     * for the org, nothing changes and the second message is returned.
     */
    public String stepStop(List<String> stepList, BatchBaseRunInfo runInfo) {
        String headOrgCode = runInfo.getHeadOrgCode();
        List<Thread> threadList = threadMap.get(headOrgCode);
        if (threadList != null) {
            for (Thread thread : threadList) {
                String stepid = thread.getName();
                if (thread.isAlive() && !thread.isInterrupted() && stepList.contains(stepid)) {
                    thread.interrupt();
                }
            }
            // 将相关的启动步骤状态设置为错误
            String stepIdStr = StringUtils.join(stepList.toArray(), "','");
            BatchTools.getBatchService().updateStatusBatch(runInfo, stepIdStr);
            // 将批次整体状态设置为错误运行
            BatchTools.getBatchService().setBatchErrorRunning(runInfo);

            return "步骤终止成功";
        }
        return "没有可以终止的步骤";
    }

    /**
     * A missing list, an empty list and an unknown thread all throw the same ServiceException.
     * Otherwise the thread is removed by identity.
     */
    public void removeThread(SysBatchControlModel batch, Thread t) {
        List<Thread> tlist = threadMap.get(batch.getHeadOrgCode());
        if (tlist == null) {
            throw new ServiceException("批次[" + batch.getBatchId() + "]法人行[" + batch.getHeadOrgCode()
                    + "]没有跑批");
        }
        if (tlist.isEmpty()) {
            throw new ServiceException("批次[" + batch.getBatchId() + "]法人行[" + batch.getHeadOrgCode()
                    + "]没有跑批");
        }
        if (!tlist.contains(t)) {
            throw new ServiceException("批次[" + batch.getBatchId() + "]法人行[" + batch.getHeadOrgCode()
                    + "]没有跑批");
        }

        tlist.remove(t);

    }

    /**
     * Reset to 0 at the start of run, and subtracted from startedThread to get the number of steps
     * still running.
     */
    private int finishedThread = 0;

    public void finishAddOne() {
        finishedThread++;
    }

    /**
     * Returns before registering anything when setBatchNormalRunning returns false, so run never
     * sees that batch.
     */
    public void init(BatchBaseRunInfo runInfo) {
        LogUtil.logScreen(runInfo, "开始发起批次");
        boolean needRun = BatchTools.getBatchService().setBatchNormalRunning(runInfo);
        if (!needRun) {
            // 针对于连续批次做个特殊处理
            if ("appSerial".equals(runInfo.getRunType())) {
                LogUtil.logScreen(runInfo, "连续批次停止，请联系系统管理员");
            }
            return;
        }
        SysBatchInfoModel batchInfo = BatchTools.getBatchService().queryBatchInfo(
                runInfo.getBatchId());
        batchInfo.setBatchDate(runInfo.getBatchDate());
        batchInfo.setHeadOrgCode(runInfo.getHeadOrgCode());
        batchInfo.setRunType(runInfo.getRunType());
        batchInfoMap.put(runInfo.getHeadOrgCode(), batchInfo);
        paramMap.put(runInfo.getHeadOrgCode(), "workDate", runInfo.getBatchDate());
        // 全部法人行时不限定法人行参数
        String headOrgCode = runInfo.getHeadOrgCode();
        // For the all-orgs code, the "headOrgCode" parameter is null so steps are not limited to
        // one org. The map key stays the real code.
        if (BatchTools.getAllHeadOrg().equals(headOrgCode)) {
            headOrgCode = null;
        }
        paramMap.put(runInfo.getHeadOrgCode(), "headOrgCode", headOrgCode);

        List<SysBatchControlModel> needstepList = BatchTools.getBatchService().queryNeedRunStepList(
                runInfo);
        // 启动步骤
        Date beginTime = new Date();
        // 把数据整理一下,给出状态提示
        SysBatchControlModel model = new SysBatchControlModel();
        model.setBatchDate(batchInfo.getBatchDate());
        model.setBatchId(batchInfo.getBatchId());
        model.setHeadOrgCode(batchInfo.getHeadOrgCode());
        // The "ready" message goes out once, before any step starts. All steps in the list share
        // one beginTime.
        BatchTools.batchSendMessage(model, null, "ready");
        for (SysBatchControlModel leafData : needstepList) {
            leafData.setBeginTime(beginTime);
            BatchTools.doExecStep(leafData, paramMap);
        }
    }

    @Override
    public void run() {
        // 出错自动重跑步骤间隔毫秒数.
        int batchStepAutoRun = 0;

        // The three system parameters are read once per run; any non-numeric value ends the
        // monitor through the ServiceException handler.
        try {
            Thread.currentThread().setName("batchMonitorThread");
            // 首先读取一下系统参数中出错自动重跑步骤间隔时间
            try {
                // The setting is in seconds; for example, "30" gives 30000 ms.
                batchStepAutoRun = Integer.parseInt(AdminUtil
                        .queryParamValue("BATCHSTEPAUTORUN")) * 1000;
            } catch (NumberFormatException e) {
                throw new ServiceException("系统参数[出错自动重跑步骤间隔时间]未定义或者不是合法数字");

            }
            // 批次等待秒数.
            int waitSeconds = 0;
            try {
                waitSeconds = Integer.parseInt(AdminUtil
                        .queryParamValue("BATCHWAITSECONDS"));
            } catch (NumberFormatException e) {
                throw new ServiceException("系统参数[批次等待时间BATCHWAITSECONDS]未定义或者不是合法数字");
            }
            // 跑批启动的线程总数. 只增不减.
            int startedThread = 0;
            // Clears counts left over from an earlier run of this object.
            finishedThread = 0;
            int tnum = 0;
            int maxRunningThread = 0;
            List<SysBatchControlModel> stepList = null;
            try {
                maxRunningThread = Integer
                        .parseInt(AdminUtil.queryParamValue("BATCHMAXTHREAD"));
            } catch (NumberFormatException e) {
                throw new ServiceException("系统参数[批次最大并发线程数BATCHMAXTHREAD]未定义或者不是合法数字");
            }
            while (true) {
                // 查询需要执行的步骤,某一个步骤没有执行结束的话，那就是继续执行的
                if (stepList == null || stepList.isEmpty()) {
                    stepList = BatchTools.getBatchService().queryRunnableStepList();
                }
                // Idle case: no steps queued, none running, batches still registered, and
                // judgeExecuteBatchComplete false. It logs the wait to every batch, sleeps, and
                // restarts the loop, skipping the completion checks below.
                if (stepList.isEmpty() && startedThread - finishedThread == 0
                        && !batchInfoMap.isEmpty()) {
                    // 如果最大任务没有执行完毕,并且还没有批次执行结束,没有任何任务可以直接执行,循环等待step一定的时间
                    if (!BatchTools.getBatchService().judgeExecuteBatchComplete()) {
                        // 更新工作状态信息
                        for (SysBatchInfoModel batchInfo : batchInfoMap.values()) {
                            LogUtil.logScreen(batchInfo, "批次执行出错，等待人工处理中");
                        }
                        try {
                            // waitSeconds is whole seconds; 60 sleeps 60000 ms.
                            Thread.sleep(waitSeconds * 1000);
                            continue;
                        } catch (InterruptedException e) {
                            throw new ServiceException("循环等待异常中断");
                        }
                    }
                }
                if (!stepList.isEmpty()) {
                    // Free slots are the cap minus the running count; for example, a cap of 5 with
                    // 8 started and 6 finished leaves 3. tnum counts only steps actually started.
                    tnum = startStepList(stepList, maxRunningThread
                            - (startedThread - finishedThread), batchStepAutoRun);
                    startedThread += tnum;
                }
                try {
                    synchronized (this) {
                        // Waits when steps are running or none were started. The timeout bounds
                        // each pass. tnum keeps its value from the last pass in which the list was
                        // non-empty.
                        if ((startedThread - finishedThread) > 0 || tnum == 0) {
                            wait(waitSeconds * 1000);
                        }
                    }
                } catch (InterruptedException e) {
                    throw new ServiceException("线程等待异常中断");
                }
                // 不同的法人行,各自的状态都要判断一下. 遍历副本, 循环中会移除已结束的批次
                for (SysBatchInfoModel batchInfo : new ArrayList<SysBatchInfoModel>(batchInfoMap.values())) {
                    // 更新上级状态信息
                    BatchTools.getBatchService().updateUpperState(batchInfo);
                    if (!BatchTools.getBatchService().judgeBatchComplete(batchInfo)) {
                        // Only when nothing is queued or running does an unfinished batch get its
                        // work date reconciled.
                        if (stepList.isEmpty() && startedThread - finishedThread == 0
                                && !BatchTools.getBatchService().judgeExecuteBatchComplete()) {
                            // 如果最大任务没有执行完毕,并且还没有批次执行结束,没有任何任务可以直接执行
                            // 更新工作状态信息
                            // 确定当前批次的最新时间,有可能是因为跨天出现的状态改变
                            // 更改数据库中的工作时间
                            boolean checkdate = BatchTools.getBatchService().selectBatchDateIsSuccess(
                                    batchInfo);
                            String batchmodel = AdminUtil.queryParamValue("BATCHMODEL");
                            // In vacation mode, for appAuto or nonappAuto batches, key-step
                            // success moves the work date to the next day unless checkdate is
                            // true. The batch is then dropped from monitoring even though
                            // judgeBatchComplete said it was not done.
                            if ("vacation".equals(batchmodel)
                                    && ("appAuto".equals(batchInfo.getRunType()) || "nonappAuto"
                                            .equals(batchInfo.getRunType()))) {
                                boolean keyStepSuccess = BatchTools.getBatchService()
                                        .queryBatchKeyIsSuccess(batchInfo);
                                if (keyStepSuccess) {
                                    if (!checkdate) {
                                        // 更改数据库中的工作时间为下一天
                                        String nextDay = DateUtil.dateToStr(DateUtil
                                                .nextDay(batchInfo.getBatchDate()));
                                        AdminUtil.updateWorkDate(batchInfo.getHeadOrgCode(),
                                                nextDay);
                                    }
                                    batchInfoMap.remove(batchInfo.getHeadOrgCode());
                                    LogUtil.logScreen(batchInfo, "批次关键步骤执行成功");
                                } else {
                                    // Without key-step success, a true checkdate resets the work
                                    // date to the batch date.
                                    if (checkdate) {
                                        AdminUtil.updateWorkDate(batchInfo.getHeadOrgCode(),
                                                batchInfo.getBatchDate());
                                    }
                                }
                            } else {
                                if (checkdate) {
                                    AdminUtil.updateWorkDate(batchInfo.getHeadOrgCode(),
                                            batchInfo.getBatchDate());
                                }
                            }

                        }
                        // Unfinished batches stay registered, so run keeps looping for them.
                        continue;
                    }
                    // 批次已执行完成,设置成功状态
                    BatchTools.getBatchService().setBatchSuccess(batchInfo);
                    // Removal happens before startNextSerialBatch, whose init puts the next day's
                    // batch back under the same key and keeps run alive.
                    batchInfoMap.remove(batchInfo.getHeadOrgCode());
                    LogUtil.logScreen(batchInfo, "批次执行结束");
                    SysBatchControlModel model = new SysBatchControlModel();
                    model.setBatchDate(batchInfo.getBatchDate());
                    model.setBatchId(batchInfo.getBatchId());
                    model.setHeadOrgCode(batchInfo.getHeadOrgCode());
                    BatchTools.batchSendMessage(model, null, "success");
                    // 看当前的批次是否是连续批次，如果是连续批次就自动发起下一天的批次
                    if ("appSerial".equals(batchInfo.getRunType())) {
                        startNextSerialBatch(batchInfo);
                    }
                }
                if (batchInfoMap.isEmpty()) {
                    System.out.println("监控线程正常退出");
                    return;
                }
            }
        } catch (ServiceException e) {
            // 把异常的原因写入到日志中
            e.printStackTrace();
            for (SysBatchInfoModel batchInfo : batchInfoMap.values()) {
                LogUtil.logScreen(batchInfo, e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            for (SysBatchInfoModel batchInfo : batchInfoMap.values()) {
                LogUtil.logScreen(batchInfo, "批次监控线程异常中断，原因为：" + e.getMessage());
            }
        }
    }

    /**
     * 启动下一个批次的连续批次
     *
     * @param info 当前批次
     * @return 是否启动成功
     */
    private boolean startNextSerialBatch(SysBatchInfoModel info) {
        // Batch date and end date are compared as strings; equal means the last day, so no further
        // batch starts. Otherwise info itself is moved one day forward and passed to init, which
        // may still decline to run it.
        if (!info.getBatchDate().equals(info.getEnddate())) {
            String nextDate = DateUtil.dateToStr(DateUtil.calDay(info.getBatchDate(), 1));
            info.setBatchDate(nextDate);
            init(info);
            return true;
        }
        return false;
    }

    /** 启动步骤，并记录步骤信息 */
    private int startStepList(List<SysBatchControlModel> stepList, int runningThread,
            int batchStepAutoRun) {
        Date beginTime = new Date();
        int num = 0;
        int nonNumber = 0;
        while (num < runningThread) {
            if (stepList.isEmpty()) {
                break;
            }
            SysBatchControlModel leafData = stepList.remove(0);
            // 如果步骤之前已经执行过一段时间，并且没有达返回信息的话，就继续等待。继续等待时间限制为系统参数[
            // 出错自动重跑步骤间隔时间]，如果没有超过这个时间就不继续走了。
            Date afterDate;
            // With a recorded begin time of 10:00:00 and an interval of 30000 ms, afterDate is
            // 10:00:30. Without one, the interval counts from this call's beginTime.
            if (StringUtil.isNotEmpty(leafData.getBeginTimeString())) {
                afterDate = new Date(DateUtil.strToDateTime(leafData.getBeginTimeString())
                        .getTime() + batchStepAutoRun);
            } else {
                afterDate = new Date(beginTime.getTime() + batchStepAutoRun);
            }
            Date now = new Date();
            // Only autorun steps ("1") that already have a begin time and a message are held back
            // until afterDate passes.
            if ("1".equals(leafData.getIsautorun())
                    && StringUtil.isNotEmpty(leafData.getBeginTimeString())
                    && StringUtil.isNotEmpty(leafData.getMsg())) {
                if (afterDate.getTime() > now.getTime()) {
                    nonNumber++;
                    num++;
                    continue;
                }
            }
            // Parameters are filled from the step only when init has not set a work date for this
            // org.
            if (StringUtil.isEmpty(paramMap.get(leafData.getHeadOrgCode(), "workDate"))) {
                paramMap.put(leafData.getHeadOrgCode(), "workDate",
                        leafData.getBatchDate());
                paramMap.put(leafData.getHeadOrgCode(), "headOrgCode",
                        leafData.getHeadOrgCode());
            }
            leafData.setBeginTime(beginTime);
            // The step is marked running before its thread starts.
            BatchTools.getBatchService().setRunning(leafData, leafData.getStepId(), beginTime);
            BatchStepThread stepThread = new BatchStepThread(leafData, paramMap, this);
            Thread thread = new Thread(stepThread);
            thread.start();
            // The thread list is created on first use for each org.
            List<Thread> threadList = threadMap.get(leafData.getHeadOrgCode());
            if (threadList == null) {
                threadList = new CopyOnWriteArrayList<>();
                threadMap.put(leafData.getHeadOrgCode(), threadList);
            }
            threadList.add(thread);
            num++;
        }
        return num - nonNumber;
    }

    /**
     * 终止整个批次所有跑批线程
     */
    public void stop(BatchBaseRunInfo runInfo) {
        String headOrgCode = runInfo.getHeadOrgCode();
        List<Thread> threadList = threadMap.get(headOrgCode);
        if (threadList != null) {
            for (Thread thread : threadList) {
                if (thread.isAlive() && !thread.isInterrupted()) {
                    thread.interrupt();
                }
            }
        }
        batchInfoMap.remove(headOrgCode);
        stopForce(runInfo);
    }

    /**
     * Only records termination in the batch service. It neither interrupts threads nor touches
     * batchInfoMap.
     */
    public static void stopForce(BatchBaseRunInfo runInfo) {
        BatchTools.getBatchService().setBatchTerminate(runInfo);
    }
}
