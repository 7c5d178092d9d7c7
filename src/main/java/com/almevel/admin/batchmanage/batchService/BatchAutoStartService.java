/*
 * Runs once at application startup. It first resumes application batches that need a rerun, then
 * creates a Quartz job running BatchAutoStartJob for each automatic batch. Batches without a start
 * time are started at once in continue mode, while those with an HH:mm:ss time get a daily cron
 * trigger and start fresh.
 */
package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.batchmanage.batchUtil.LogUtil;
import com.almevel.admin.batchmanage.model.SysBatchInfoModel;
import com.almevel.admin.batchmanage.model.SysBatchWholeRunStateModel;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.ScheduledJobUtil;
import com.almevel.common.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Service;

/**
 * 批次启动自动启动
 */
@Service
public class BatchAutoStartService implements CommandLineRunner{
    @Autowired
    BatchService batchService;

    @Autowired
    BatchRunService batchRunService;

    @Override
    public void run(String... strings) {
        try {
            List<SysBatchWholeRunStateModel> rerunList=batchService.queryReRunAppBatch();
            // Each rerun is started with continue set. A failure is logged per batch so the
            // remaining reruns still start, and a ServiceException logs only its message.
            if (rerunList.size()>0){
                    for (SysBatchWholeRunStateModel runInfo : rerunList) {
                        LogUtil.logScreen(runInfo, "开始续跑批次");
                        try {
                            batchRunService.batchStart(runInfo, true);
                            LogUtil.logScreen(runInfo, "批次续跑成功开始");
                        } catch (ServiceException e) {
                            LogUtil.logScreen(runInfo, e.getMessage());
                        } catch (Exception e) {
                            LogUtil.logScreen(runInfo, "随应用启动自动续跑批次失败，原因为：" + e.getMessage(), e);
                        }
                    }
            }
            List<SysBatchInfoModel> autoBatchList=batchService.queryRunAndWaitAutoBatch();
            // One map is reused for every batch, and both keys are overwritten on each pass before
            // the job is scheduled.
            Map<Object, Object> jobData=new HashMap<>();
            for (SysBatchInfoModel sysBatchInfoModel : autoBatchList) {
                jobData.put("headOrgCode", sysBatchInfoModel.getHeadOrgCode());
                if (StringUtil.isEmpty(sysBatchInfoModel.getAutoinittm())) {
                    //没配置启动时间调用当前时间进行启动
                    jobData.put("isContinue", true);
                    ScheduledJobUtil.startJobNow(DateUtil.getCurTime(), sysBatchInfoModel.getBatchId(), jobData, BatchAutoStartJob.class);
                } else {
                    //有配置启动时间的，使用cron方式进行启动
                    jobData.put("isContinue", false);
                    // The time is split into hour, minute and second. For example, 08:30:00 gives
                    // the cron "00 30 08 ? * *", which fires every day at 08:30:00.
                    String[] arr = sysBatchInfoModel.getAutoinittm().split(":");
                    if (arr.length != 3) {
                        // This batch is left unscheduled; batches later in the list still are.
                        com.almevel.common.util.LogUtil.logger.error("批次自动定时启动失败", new ServiceException("系统参数批次启动时间BATCHSTARTTIME配置值[" + sysBatchInfoModel.getAutoinittm() + "]不正确"));
                        continue;
                    }
                    String cron = arr[2] + " " + arr[1] + " " + arr[0] + " ? * *";
                    ScheduledJobUtil.startJob(DateUtil.getCurTime(), sysBatchInfoModel.getBatchId(), jobData,BatchAutoStartJob.class, cron);
                }
            }
        }catch (Exception e){
            // A failure in either query or in scheduling stops all remaining work and is only
            // logged, so run never throws to the application startup.
            com.almevel.common.util.LogUtil.logger.error("批次自动定时启动失败",e);
        }
    }
}
