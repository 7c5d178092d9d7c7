/*
 * Starts one Quartz scheduler per delayed-message send type and keeps them in a static array so
 * stopDelaySend can shut them all down. The send types come from
 * SysMessDelayMapper.queryDelayType. A type whose expression is "worktime" gets a daily cron
 * expression built from the WORKTIME dictionary entry read through SysNounMapper, and every
 * scheduled job runs MessDelaySendService. The constructor Spring uses starts these jobs
 * immediately.
 */
package com.almevel.admin.messgsendmanage.service;

import com.almevel.admin.messgsendmanage.mapper.SysMessDelayMapper;
import com.almevel.admin.messgsendmanage.model.SysMessDelayModel;
import com.almevel.admin.nounmanage.mapper.SysNounMapper;
import com.almevel.admin.nounmanage.model.SysNounModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.ScheduledJobUtil;

import java.util.HashMap;
import java.util.List;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 延时消息发送服务类
 */

@Service
public class MessDelayService extends BaseService<SysMessDelayModel> {

	@Autowired
	private SysMessDelayMapper<SysMessDelayModel> sysMessDelayMapper;
    
    @Autowired
    private SysNounMapper<SysNounModel> sysNounMapper;

	@Override
	public BaseMapper<SysMessDelayModel> getMapper() {
		return sysMessDelayMapper;
	}
	
    /**
     * 任务调度对象
     **/
    static Scheduler[] schedulers = null;
    

    /**
     * 构造方法
     **/
    @Autowired
    public MessDelayService(SysMessDelayMapper<SysMessDelayModel> sysMessDelayMapper,SysNounMapper<SysNounModel> sysNounMapper) {
        // The fields are set before startDelaySend because it reads both mappers; only a
        // ServiceException from starting is caught and logged, so the bean is still created.
        this.sysMessDelayMapper = sysMessDelayMapper;
        this.sysNounMapper = sysNounMapper;
        try {
            // 发送延时消息
            this.startDelaySend();
        } catch (ServiceException e) {
            LogUtil.logger.error("延时消息服务对象实例化失败！", e);
        }
    }
    
    /**
     * This constructor starts no jobs and leaves schedulers unchanged.
     */
    public MessDelayService() {
    }

	/**
	 * 按各发送类型启动延时消息发送定时任务
	 */
    public void startDelaySend() {
        SysMessDelayModel messDelay = new SysMessDelayModel();
        String expression = null;//定时表达式
        List<SysMessDelayModel> messDelayList = sysMessDelayMapper.queryDelayType();
        // Each call replaces the static array, sized to the number of send types, so stopDelaySend
        // can reach only the schedulers started by the latest call.
        schedulers = new Scheduler[messDelayList.size()];
        for(int i = 0; i < messDelayList.size() ; i++){
            messDelay = messDelayList.get(i);
            expression = messDelay.getExpression();
            if("worktime".equals(expression)){
                // 取工作时间起点(时:分:秒)，拼成 "秒 分 时 ? * *" 的定时表达式
                SysNounModel snoun = new SysNounModel();
                snoun.setNounitem("WORKTIME");
                // Only the first WORKTIME entry is used; its id is split on "~", and the part
                // before it is the start time.
                String[] worktimeArr = sysNounMapper.queryDictContents(snoun).get(0).getId().split("~");
                String[] strArr = worktimeArr[0].split(":");
                // For a start of 08:30:00 the parts are 08, 30 and 00, giving "0 30 8 ? * *",
                // which fires at 8:30:00 every day.
                expression = getStrExceptZero(strArr[2]) + getStrExceptZero(strArr[1]) + getStrExceptZero(strArr[0]) + "? * *";
            }
            schedulers[i] = ScheduledJobUtil.startJob(messDelay.getMsgsendtime(), "messageSend", new HashMap<Object, Object>(), MessDelaySendService.class, expression);
        }
    }
    
    /**
     * 关闭延时信息发送定时任务
     **/
    public void stopDelaySend() {
        try {
            if(schedulers != null){
                for(Scheduler scheduler: schedulers){
                    scheduler.shutdown();
                }
            }
        } catch (SchedulerException e) {
            throw new ServiceException("任务停止失败！", e);
        }
    }
    /**
     * Removes one leading zero and appends a space, so "08" becomes "8 " and "00" becomes "0 ".
     */
    protected String getStrExceptZero(String str){
        if(str.startsWith("0"))
        return str.substring(1)+" ";
        else
        return str+" ";
    }
}
