/*
 * Starts, checks and stops batch runs, driving one shared BatchMonitorThread. batchStartByJar
 * fills in a missing date, run type, batch id and head org, then hands off to batchStart.
 * batchStart validates the parameters, optionally marks a continued run, and rejects a start that
 * conflicts with running batches. It then initialises the shared monitor and starts a thread for
 * it if none is running. batchStop stops the run through the monitor, or through its static force
 * stop when none exists, and ends the monitor thread once no batch of any date is still running.
 * batchStart and batchStop are synchronized on the service, so the monitor fields are changed by
 * only one of them at a time.
 */
package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.batchmanage.batchUtil.BatchTools;
import com.almevel.admin.batchmanage.batchUtil.LogUtil;
import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;
import com.almevel.admin.batchmanage.model.SysBatchInfoModel;
import com.almevel.admin.batchmanage.model.SysBatchWholeRunStateModel;
import com.almevel.admin.batchmanage.service.BatchInfoListService;
import com.almevel.admin.orgmanage.service.OrgManageService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.StringUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BatchRunService {


    @Autowired
    private OrgManageService orgManageService;

    /**
     * Thread running bmThread; a new Thread replaces it when the previous one has ended or been
     * interrupted.
     */
    private Thread monitorThread;

    /**
     * Created by the first batchStart and reused afterwards; each start calls init on it with the
     * new run info, so one monitor object serves every batch started through this service.
     */
    private BatchMonitorThread bmThread = null;

    @Autowired
    private BatchInfoListService batchInfoListService;

    /**
     * 批次单步暂停
     *
     * @param stepList
     * @param runInfo
     *
     * @return
     */
    public String stepStop(List<String> stepList, BatchBaseRunInfo runInfo) {
        // Before any batchStart on this instance there is no monitor, so the step pause is
        // answered with a message instead of an exception.
        if (bmThread == null) {
            return "监控线程已经停止";
        }
        return bmThread.stepStop(stepList, runInfo);
    }

    /**
     * 批次启动
     *
     * @param runInfo
     * @param isContinue
     */
    public void batchStartByJar(BatchBaseRunInfo runInfo, boolean isContinue) {
        try {
            // Defaults are filled in order: the date from the working date, the run type as manual
            // non-app, then the batch id and head org; checkBatchParam later rejects an empty id
            // or date.
            if (StringUtil.isEmpty(runInfo.getBatchDate())) {
                runInfo.setBatchDate(AdminUtil.queryWorkDateStr());
            }

            if (StringUtil.isEmpty(runInfo.getRunType())) {
                runInfo.setRunType("nonappHand");
            }

            SysBatchInfoModel model;
            if (StringUtil.isEmpty(runInfo.getBatchId())) {
                // With no batch id given, the first batch returned by queryByJarModelList(null) is
                // used.
                List<SysBatchInfoModel> list = batchInfoListService.queryByJarModelList(null);
                if (list == null || list.isEmpty()) {
                    throw new ServiceException("尚未配置任何非自动发起的批次，请先进行批次配置！");
                }
                model = list.get(0);
            } else {
                model = new SysBatchInfoModel();
                model.setBatchId(runInfo.getBatchId());
                SysBatchInfoModel sysInfoModel = batchInfoListService.queryOne(model);
                if (sysInfoModel == null) {
                    throw new BusinessException("指定批次[" + runInfo.getBatchId() + "]不存在");
                } else if (!(sysInfoModel.getAutoinittm() == null || "".equals(sysInfoModel.getAutoinittm()))) {
                    throw new BusinessException("该批次已指定自动发起时间");
                }
                model = sysInfoModel;
            }

            runInfo.setBatchId(model.getBatchId());
            // The head org falls back first to the batch's configured one, then to the
            // all-head-org code when that is empty too.
            if (StringUtil.isEmpty(runInfo.getHeadOrgCode())) {
                runInfo.setHeadOrgCode(model.getHeadOrgCode());
            }

            if (StringUtil.isEmpty(runInfo.getHeadOrgCode())) {
                runInfo.setHeadOrgCode(BatchTools.getAllHeadOrg());
            }

            batchStart(runInfo, isContinue);

        } catch (Exception e) {
            // Every failure, including the validation and conflict exceptions thrown by
            // batchStart, is logged and swallowed, so the caller gets no exception.
            LogUtil.logScreen(runInfo,"jar包发起批次出错", e);
        }
    }

    /**
     * 批次启动
     *
     * @param runInfo
     * @param isContinue
     */
    public synchronized void batchStart(BatchBaseRunInfo runInfo, boolean isContinue) {
        // 请求信息
        // 批次排重
        // 更新控制表为待启动状态
        BatchTools.checkDBLink();
        // checkBatchParam may rewrite the head org, turning an empty one into the all-head-org
        // code, before the service IP and conflict checks read it.
        checkBatchParam(runInfo);
        BatchTools.checkServiceIp(runInfo);
        if (isContinue) {// 重新启动，接着运行
            // Runs before the conflict check, so the continue status is updated even if
            // batchAutoCheck then rejects the start.
            BatchTools.getBatchService().updateContinueStatus(runInfo);
        }
        // Called while holding this service's lock, so a start that waits here keeps other starts
        // and batchStop waiting until it returns or throws.
        batchAutoCheck(runInfo);
        if (bmThread == null) {
            bmThread = new BatchMonitorThread();
        }
        // init is called on every start, including when the monitor thread is already alive and no
        // new thread is created.
        bmThread.init(runInfo);
        // A new thread is started only when none exists or the previous one has ended or been
        // interrupted (batchStop waits for an interrupted one to end), and starts are taken one at a
        // time, so at most one monitor thread runs from here.
        if (monitorThread == null || !monitorThread.isAlive() || monitorThread.isInterrupted()) {
            monitorThread = new Thread(bmThread);
            monitorThread.start();
        }

    }

    /**
     * 判断批次是否合法
     *
     * @param batchId
     */
    private void checkBatchId(String batchId) {
        if (StringUtil.isEmpty(batchId)) {
            throw new ServiceException("批次代码不能为空");
        }
    }

    /**
     * 判断日期是否合法
     *
     * @param batchDate
     */
    private void checkBatchDate(String batchDate) {
        // An empty date is rejected before parsing; a parse failure that DateUtil.strToDate
        // reports as IllegalArgumentException becomes a ServiceException naming the date.
        if (StringUtil.isEmpty(batchDate)) {
            throw new ServiceException("批次日期不能为空");
        }
        try {
            DateUtil.strToDate(batchDate);
        } catch (IllegalArgumentException e) {
            throw new ServiceException("批次日期[" + batchDate + "]不是YYYY-MM-DD格式或者不是合法日期");
        }
    }

    /**
     * 初始化机构代码，机构代码为空时初始化为全部，不为空的时候判断是否已经定义的法人行
     *
     * @param headOrgCode
     *
     * @return
     */
    private String initHeadOrgCode(String headOrgCode) {
        // An empty code becomes the all-head-org code, the all-head-org code is kept as is, and
        // any other code must appear in the head-org list from OrgManageService or a
        // ServiceException is thrown.
        if (StringUtil.isEmpty(headOrgCode)) {// 请求机构为空时，赋值为全部
            return BatchTools.getAllHeadOrg();
        } else {// 请求为不为空，判断是否法人行机构
            if (BatchTools.getAllHeadOrg().equals(headOrgCode)) {
                return headOrgCode;
            } else {
                List<String> headOrgCodeList = orgManageService.queryHeadOrgCodeList();
                if (headOrgCodeList.contains(headOrgCode)) {// 机构代码是法人行
                    return headOrgCode;
                } else {
                    throw new ServiceException("机构代码[" + headOrgCode + "]不是法人行");
                }
            }
        }
    }

    /**
     * Synchronized with batchStart, so a stop never interleaves with a start that is changing the
     * monitor fields.
     */
    public synchronized void batchStop(BatchBaseRunInfo runInfo) {
        if (bmThread == null) {
            // With no monitor created in this instance, the static force stop is called with only
            // the run info.
            BatchMonitorThread.stopForce(runInfo);
        } else {
            bmThread.stop(runInfo);
        }

        // The monitor thread is interrupted only when no batch of any date remains running, and
        // is then waited for, so the next start runs a new one.
        if (monitorThread != null) {
            // 查询还有正在运行的批次
            List<SysBatchWholeRunStateModel> list = BatchTools.getBatchService()
                                                              .queryRunningBatchInfoList((String) null);
            if (list == null || list.size() == 0) {
                monitorThread.interrupt();
                try {
                    monitorThread.join();
                } catch (InterruptedException e) {
                    throw new ServiceException("批次等待线程异常中断");
                }
            }
        }

    }

    /**
     * 检查批次参数合法性
     *
     * @param runInfo
     */
    public void checkBatchParam(BatchBaseRunInfo runInfo) {
        // The id and date are checked as given, while the head org is normalized and written back
        // into runInfo, so callers see the resolved code afterwards.
        checkBatchId(runInfo.getBatchId());
        checkBatchDate(runInfo.getBatchDate());

        runInfo.setHeadOrgCode(initHeadOrgCode(runInfo.getHeadOrgCode()));
    }

    /**
     * 检查批次排重以及是否可以发起新批次。
     *
     * @param runInfo
     */
    private void batchAutoCheck(BatchBaseRunInfo runInfo) {
        // 等待总时间，超过24小时，抛出异常，停止发起批次
        long totalTime = 0;
        int waitSeconds;

        try {
            // The poll interval comes from the system parameter BATCHWAITSECONDS; a missing or
            // non-numeric value stops the start with a ServiceException.
            waitSeconds = Integer.parseInt(AdminUtil.queryParamValue("BATCHWAITSECONDS"));
        } catch (NumberFormatException e) {
            throw new ServiceException("系统参数[批次等待时间BATCHWAITSECONDS]未定义或者不是合法数字");
        }

        // 批次轮询，当前批次是否能执行，不能则休眠
        // 结束条件：批次可以执行或者超过24小时
        while (true) {
            // The interval is added before each check, so the first check already counts one wait.
            // With waitSeconds 600, the 144th pass reaches 86400 and is still allowed, while the
            // 145th gives 87000 and throws, so at most 144 checks run.
            totalTime += waitSeconds;
            if (totalTime > 60 * 60 * 24) {
                throw new ServiceException(
                        "批次" + runInfo.getBatchId() + "批次日期" + runInfo.getBatchDate()
                                + "法人行" + runInfo.getHeadOrgCode() + "等待时间超过24小时，等待结束");
            }

            // A false result means the start may proceed; checkBatchExclu throws rather than
            // returning when a running batch conflicts.
            if (!checkBatchExclu(runInfo)) {
                return;
            }
            try {
                LogUtil.logScreen(runInfo,"有正在执行的批次，批次开始等待");
                // An interrupt during the sleep abandons the start with a ServiceException.
                Thread.sleep(waitSeconds * 1000);
            } catch (InterruptedException e) {
                throw new ServiceException("批次等待线程异常中断");
            }
        }
    }

    /**
     * 批次排重，是否可以发起新批次
     *
     * @param runInfo
     *
     * @return
     */
    private boolean checkBatchExclu(BatchBaseRunInfo runInfo) {
        boolean isWait = false;

        // Only batches running on the same batch date are compared; batches of other dates never
        // block this start.
        List<SysBatchWholeRunStateModel> runningList = BatchTools.getBatchService()
                .queryRunningBatchInfoList(runInfo.getBatchDate());

        if (runningList == null || runningList.isEmpty()) {
            // 当前批次日期没有正在运行任何一个机构的批次
            return false;
        }

        // For the five named run types, any running batch of the same head org leads to a
        // BusinessException in the chain below, and the branches differ only in the message. A run
        // type outside those names is blocked only by a serial batch or by an identical id and
        // date.
        for (SysBatchWholeRunStateModel model : runningList) {
            if (runInfo.getHeadOrgCode().equals(model.getHeadOrgCode())) {
                // 同一法人行排重
                if ((isSerial(runInfo.getRunType()) && !isSerial(model.getRunType()))
                        || (!isSerial(runInfo.getRunType()) && isSerial(model.getRunType()))) {
                    // 同一法人行，连续批次和非连续批次不能同时执行
                    throw new BusinessException("同一法人行，非连续批次与连续批次不能同时执行");
                } else if (isAuto(runInfo.getRunType()) && !isSerial(model.getRunType())) {
                    throw new BusinessException("当前法人行正在执行[" + model.getBatchDate() + "][" + model.getBatchId() + "]批次，不能再次发起");
                } else if (isHand(runInfo.getRunType())) {
                    throw new BusinessException("当前法人行正在执行[" + model.getBatchDate() + "][" + model.getBatchId() + "]批次，不能再次手动发起");
                }else if (runInfo.getBatchId().equals(model.getBatchId())
                        && runInfo.getBatchDate().equals(model.getBatchDate())) {
                    // 批次日期和批次代码一样的批次，不能再次执行
                    throw new BusinessException("不能同时执行两个相同条件的批次");
                } else if (isSerial(runInfo.getRunType()) && isSerial(model.getRunType())) {
                    // 同一个机构，两个连续批次也不能同时发起
                    throw new BusinessException("同一法人行不能同时执行两个连续批次");
                }
            }
            // Checked for every running batch whatever its org: an all-head-org request conflicts
            // with any single-org run and the reverse, so requesting the all code while one org's
            // batch runs throws.
            if ((isAllOrg(runInfo.getHeadOrgCode()) && !isAllOrg(model.getHeadOrgCode()))
                    || (!isAllOrg(runInfo.getHeadOrgCode()) && isAllOrg(model.getHeadOrgCode()))) {
                //全部法人行批次与非全部法人行批次不能同时发起
                throw new BusinessException("全部法人行与非全部法人行批次不能同时执行");
            }

        }

        // 没有批次和法人行相同记录，能够并发发起
        if (isWait) {
            BatchTools.getBatchService().insertWholeBatchReadyStatus(runInfo);
        }

        return isWait;
    }

    /**
     * Only appSerial counts as a serial run type.
     */
    private boolean isSerial(String batchType) {
        return "appSerial".equals(batchType);
    }

    private boolean isAuto(String batchType) {
        return "appAuto".equals(batchType)
                || "nonappAuto".equals(batchType);
    }

    private boolean isHand(String batchType) {
        return "appHand".equals(batchType)
                || "nonappHand".equals(batchType);
    }

    /**
     * Compares against BatchTools.getAllHeadOrg(), the same code that initHeadOrgCode assigns to
     * an empty head org.
     */
    private boolean isAllOrg(String headOrgCode) {
        return BatchTools.getAllHeadOrg().equals(headOrgCode);
    }

}
