/*
 * Logback appender that stores batch log lines in the database. Once registered, it receives
 * events logged through the LogUtil logger and parses each message as JSON. It then inserts one
 * row per event through the mapper. Registration runs after Spring has injected the mapper and is
 * undone on shutdown, so rows are written only while the bean is alive.
 */
package com.almevel.admin.batchmanage.batchUtil;

import com.almevel.admin.batchmanage.mapper.SysBatchLogsMapper;
import com.almevel.admin.batchmanage.model.SysBatchLogsModel;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.JsonUtil;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.util.Date;
import java.util.Map;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 批次日志入库：批次 LogUtil 输出的每条日志（SysBatchLogsModel 的JSON）写入批次日志表 sys_batchLogs，
 * 供批次日志查询及 CleanLogService 清理。带步骤开始时间的日志记录自步骤开始的耗时。
 */
@Component
public class BatchLogAppender extends AppenderBase<ILoggingEvent> {

	@Autowired
	private SysBatchLogsMapper<SysBatchLogsModel> sysBatchLogsMapper;

	/**
	 * 挂到批次 LogUtil 的日志记录器上
	 */
	@PostConstruct
	public void register() {
		// The cast holds only when Logback is the SLF4J backend.
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		setContext(loggerContext);
		setName("batchLogAppender");
		// start() must come before attaching, because AppenderBase drops events while it is not
		// started.
		start();
		loggerContext.getLogger(LogUtil.class).addAppender(this);
	}

	@PreDestroy
	public void unregister() {
		Logger logger = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger(LogUtil.class);
		// The appender is detached before stop() so no event reaches a stopped appender.
		logger.detachAppender(this);
		stop();
	}

	@Override
	protected void append(ILoggingEvent event) {
		// The message must be a JSON object; its batchDate, batchId, headOrgCode, stepId, stepName
		// and msg keys become the row columns.
		Map<String, Object> data = JsonUtil.jsonToMap(event.getFormattedMessage());
		String msg = (String) data.get("msg");
		// 非业务异常只记录了异常对象，原因同业务异常一样拼到日志信息后
		if (event.getThrowableProxy() != null) {
			// Only the throwable's message is kept, not its stack trace.
			msg = msg + "，原因为：" + event.getThrowableProxy().getMessage();
		}
		Date logTime = new Date(event.getTimeStamp());
		SysBatchLogsModel log = new SysBatchLogsModel((String) data.get("batchDate"), (String) data.get("batchId"),
				(String) data.get("headOrgCode"), (String) data.get("stepId"), (String) data.get("stepName"), msg, null);
		Object beginTime = data.get("beginTimeDate");
		// Example: beginTimeDate 1000 and event time 4500 give begin and end times and a duration
		// of 3500 ms. Without beginTimeDate, only beginTime is set, to the event time.
		if (beginTime != null) {
			long begin = ((Number) beginTime).longValue();
			log.setBeginTime(DateUtil.dateTimeToStr(new Date(begin)));
			log.setEndTime(DateUtil.dateTimeToStr(logTime));
			log.setDuration(logTime.getTime() - begin);
		} else {
			log.setBeginTime(DateUtil.dateTimeToStr(logTime));
		}
		// The insert runs on the logging thread inside AppenderBase's synchronized doAppend, so
		// every insert is serialized with the others.
		sysBatchLogsMapper.insert(log);
	}
}
