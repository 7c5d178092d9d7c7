/*
 * Holds one lazily created Quartz Scheduler behind a double-checked singleton and offers helpers
 * to stop it and to remove jobs from it. Removing a job looks up the trigger named after the job
 * in the given trigger group, and only when that trigger exists does it pause it, unschedule it
 * and then delete the job. Removing a group scans every job key and applies the same removal to
 * each job whose group matches. The instance methods delegate to static overloads that take the
 * scheduler explicitly.
 */
package com.almevel.common.util;

import java.util.Set;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.stereotype.Component;

@Component
public class QuartzManager {
	private Scheduler scheduler;
	/**
	 * This field is volatile and assigned only under the class lock, so the unlocked null check in
	 * getInstance sees the instance once another thread has published it.
	 */
	private static volatile QuartzManager instance = null;

	private QuartzManager() {
		StdSchedulerFactory sf = new StdSchedulerFactory();
		try {
			this.scheduler = sf.getScheduler();
		} catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}

	public static QuartzManager getInstance() {
		if (null == instance) {
			synchronized (QuartzManager.class) {
				if (null == instance) {
					instance = new QuartzManager();
				}
			}
		}
		return instance;
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	/**
	 * 停止所有任务
	 */
	public void shutdownJobs() {
		QuartzManager.shutdownJobs(scheduler);
	}

	public static void shutdownJobs(Scheduler sched) {
		try {
			// Skipping a scheduler that is already shut down lets repeated calls pass quietly; a
			// shut-down Quartz scheduler cannot be started again.
			if (!sched.isShutdown()) {
				sched.shutdown();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void removeJob(String jobName, String triggerGroupName, String jobGroupName) {
		removeJob(scheduler, jobName, triggerGroupName, jobGroupName);
	}

	public void removejobGroup(String triggerGroupName, String jobGroupName) {
		final GroupMatcher<JobKey> matcher = GroupMatcher.anyJobGroup();
		try {
			// 所有的任务key的列表
			final Set<JobKey> jobKeys = scheduler.getJobKeys(matcher);
			for (final JobKey jobKey : jobKeys) {
				// The group is filtered here by exact string comparison, because the matcher above
				// accepts every group.
				if (jobKey.getGroup().equals(jobGroupName)) {
					removeJob(scheduler, jobKey.getName(), triggerGroupName, jobGroupName);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * 空实现，不执行任何操作
	 */
	public static void removeJob(Scheduler sched, String jobName, String jobGroupName, String triggerName,
			String triggerGroupName) {

	}

	public static void removeJob(Scheduler sched, String jobName, String triggerGroupName, String jobGroupName) {
		try {
			TriggerKey triggerKey = TriggerKey.triggerKey(jobName, triggerGroupName);
			JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
			Trigger trigger = sched.getTrigger(triggerKey);
			// The trigger is looked up under the job's own name, the same name and group pairing
			// that startJob in ScheduledJobUtil gives both job and trigger; with no such trigger
			// the method returns and the job is left in place.
			if (trigger == null) {
				return;
			}
			sched.pauseTrigger(triggerKey);// 停止触发器
			sched.unscheduleJob(triggerKey);// 移除触发器
			sched.deleteJob(jobKey);// 删除任务
			LogUtil.logger.debug("任务组:" + jobGroupName + ",定时任务:" + jobName + "删除成功");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
