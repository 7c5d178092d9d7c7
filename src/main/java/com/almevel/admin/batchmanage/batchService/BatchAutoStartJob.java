/*
 * Quartz job that starts one batch when its trigger fires. The batch id is the job key's group,
 * headOrgCode and the continue flag come from the job data, and the date is the current work date,
 * with call mode appAuto.
 */
package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.batchmanage.batchUtil.LogUtil;
import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;
import com.almevel.common.util.ServiceAssistant;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class BatchAutoStartJob implements Job {
    public BatchAutoStartJob() {
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try{
            BatchRunService batchRunService = (BatchRunService)ServiceAssistant.getServiceBean("batchRunService");
            BatchBaseRunInfo batchBaseRunInfo=new BatchBaseRunInfo(context.getJobDetail().getJobDataMap().getString("headOrgCode"), AdminUtil.queryWorkDateStr(), context.getJobDetail().getKey().getGroup(), "appAuto");
            // Start failures go to the batch's screen log. The outer catch covers errors raised
            // before the run info exists, such as the bean lookup.
            try {
                LogUtil.logScreen(batchBaseRunInfo,"开始批次");
                batchRunService.batchStart(batchBaseRunInfo,context.getJobDetail().getJobDataMap().getBoolean("isContinue"));
                LogUtil.logScreen(batchBaseRunInfo,"批次成功开始");
            } catch (Exception e) {
                LogUtil.logScreen(batchBaseRunInfo,"批次启动失败",e);
            }
        }catch (Exception e){
            com.almevel.common.util.LogUtil.logger.error("批次定时任务线程处理异常",e);
        }
    }
}
