package com.almevel.common.util;

import com.almevel.common.exception.ServiceException;

import java.util.Map;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

public class ScheduledJobUtil {

	/**
	 * 立即执行一次任务
	 * 
	 * @param name
	 *            定时任务名
	 * @param group
	 *            定时任务组别
	 * @param map
	 *            定时任务参数
	 * @param jobClass
	 *            任务执行类
	 * @return 返回Scheduler对象，外部可对其进行实例化交互
	 */
	public static Scheduler startJobNow(String name, String group, Map<Object, Object> map,
			Class<? extends Job> jobClass) {
		return startJob(name, group, map, jobClass, null);
	}

	/**
	 * 开启定时任务
	 * 
	 * @param name
	 *            定时任务名
	 * @param group
	 *            定时任务组别
	 * @param map
	 *            定时任务参数
	 * @param jobClass
	 *            任务执行类
	 * @param cronExpression
	 *            cron表达式[seconds] [minutes] [hours] [day-of-month] [month] [day-of-week] [year]
	 * @return 返回Scheduler对象，外部可对其进行实例化交互
	 */
	public static Scheduler startJob(String name, String group, Map<Object, Object> map, Class<? extends Job> jobClass,
			String cronExpression) {
		JobDetail jobDetail = JobBuilder.newJob(jobClass).withIdentity(name, group).usingJobData(new JobDataMap(map))
				.build();
		Trigger trigger = null;
		if (StringUtil.isEmpty(cronExpression)) {
			trigger = TriggerBuilder.newTrigger().withIdentity(name, group).startNow().build();
		} else {
			trigger = TriggerBuilder.newTrigger().withIdentity(name, group).startNow()
					.withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)).build();
		}

		Scheduler scheduler = null;
		try {
			scheduler = QuartzManager.getInstance().getScheduler();
			scheduler.scheduleJob(jobDetail, trigger);
			scheduler.start();
			LogUtil.logger.debug("定时任务[" + group+"-"+name + "]发起成功");
		} catch (SchedulerException e) {
			throw new ServiceException("定时任务[" + group+"-"+name + "]启动失败", e);
		}
		return scheduler;
	}
}
