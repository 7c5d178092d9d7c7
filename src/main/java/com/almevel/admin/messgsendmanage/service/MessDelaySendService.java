/*
 * Runs as a Quartz job that sends the pending delayed messages of one send type. The job key name
 * is used as the msgsendtime filter when querying SysMessDelayMapper. For each row, the remaining
 * send count is decremented, the comma-separated persons are passed to MessSendService, and the
 * row is updated with status 1. Both collaborators are looked up by bean name through
 * ServiceAssistant, retrying while they are not yet available. Any exception stops the loop and
 * marks the row being handled with status 2.
 */
package com.almevel.admin.messgsendmanage.service;

import com.almevel.admin.messgsendmanage.mapper.SysMessDelayMapper;
import com.almevel.admin.messgsendmanage.model.SysMessDelayModel;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.ServiceAssistant;

import java.util.Arrays;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.springframework.stereotype.Service;

/**
 * 延时消息发送定时任务
 */
@Service
public class MessDelaySendService implements Job {
    
    /** 延时消息Mapper的Bean名称 */
    final String messDelayMapperID = "sysMessDelayMapper";

    /** 消息发送服务的Bean名称 */
    final String messSendServiceID = "messSendService";

    /**
     * 定时任务执行方法
     * 
     * @param context
     */
    public void execute(JobExecutionContext context) {
        // Created up front so the catch block always has an object to set status 2 on, even when
        // the failure happens before any row is read.
        SysMessDelayModel messDelayModel = new SysMessDelayModel();
        MessSendService messSend = null;
        SysMessDelayMapper<SysMessDelayModel> messDelayMapper = null;
        try {
            messSend = (MessSendService) getServiceBean(messSendServiceID);
        	messDelayMapper = (SysMessDelayMapper<SysMessDelayModel>) getServiceBean(messDelayMapperID);
            //定时表达式对应的发送类型
            String msgsendtime = context.getJobDetail().getKey().getName();
            SysMessDelayModel sysMessDelay = new SysMessDelayModel();
            sysMessDelay.setMsgsendtime(msgsendtime);
            List<SysMessDelayModel> messDelayList = messDelayMapper.queryList(sysMessDelay);
            for(int i = 0 ; i < messDelayList.size() ; i++){
                messDelayModel = messDelayList.get(i);
                // Decremented before the check: a row with 1 extra send left goes to 0 and is
                // sent, while a row with 0 goes to -1 and throws, ending this run.
                messDelayModel.setMsgsendextratimes(messDelayModel.getMsgsendextratimes()-1);
                if (messDelayModel.getMsgsendextratimes() < 0){
                    throw new ServiceException("消息发送失败，发送次数已经用完！");
                }
                // Persons are split on commas with no trimming, so "a, b" yields "a" and " b".
                List<String> personList = Arrays.asList(messDelayModel.getPersons().split(","));
                messSend.sendMessage(messDelayModel.getBusid(), messDelayModel.getMsgsendcontent(), messDelayModel.getMsgsendway(), personList);
                messDelayModel.setStatus("1");
                messDelayMapper.update(messDelayModel);
            }
        } catch (Exception e) {
            LogUtil.logger.error("消息发送异常", e);
            // 发送出错，更新状态为失败
            try {
                messDelayModel.setStatus("2");
                // The mapper is null only when its lookup failed, and then there is nothing to
                // update.
                if (messDelayMapper != null) {// 未取到Mapper时无可更新
                    messDelayMapper.update(messDelayModel);
                }
            } catch (ServiceException ue) {
                LogUtil.logger.error("更新消息发送状态异常", ue);
            }
        }
    }
    
    /**
     * 获取服务实例对象，实例尚未就绪时延时等待后重试
     * 
     * @return 实例化对象 Object
     **/
    private Object getServiceBean(String beanid) {
        // Returns the first non-null bean; an interruption ends the waiting early and falls
        // through to the same ServiceException as running out of all 30 tries.
        try {
            // 此处循环获取服务实例对象，等待时间为半小时
            for (int i = 0; i < 30; i++) {
                Object obj = ServiceAssistant.getServiceBean(beanid);
                if (obj != null) {
                    return obj;
                }
                Thread.sleep(60 * 1000L);
            }
        } catch (InterruptedException e) {
            LogUtil.logger.error("等待获取实例出错！", e);
        }
        throw new ServiceException("获取实例" + beanid + "出错！");
    }
}
