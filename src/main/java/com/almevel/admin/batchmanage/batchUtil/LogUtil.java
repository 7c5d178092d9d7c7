/*
 * Builds a SysBatchLogsModel from batch date, batch id, head org code, step code and name, a
 * message and a start time, turns it into JSON with JsonUtil, and writes it through one SLF4J
 * logger. The public overloads unpack a SysBatchControlModel or BatchBaseRunInfo and pass their
 * fields to a full-argument method, leaving any field they lack as null, so every record has the
 * same JSON shape. logScreen picks the log level from the exception it is given, logFile writes at
 * info and debug writes at debug.
 */
package com.almevel.admin.batchmanage.batchUtil;

import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.admin.batchmanage.model.SysBatchLogsModel;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.JsonUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {

	
	
	private final static Logger log = LoggerFactory.getLogger(LogUtil.class);
	/**
	 * With e null the record is logged at warn. With a BusinessException, its message is appended
	 * to msg after a reason label and the record is logged at error without a stack trace. Any
	 * other exception is logged at error with its stack trace. Example: msg "step failed" with
	 * BusinessException "timeout" logs "step failed，原因为：timeout".
	 */
	public static void  logScreen(String  batchDate, String batchId, String headOrgCode, String stepCode, String stepName, String msg, Date beginTime ,Exception e) {
		
		
		SysBatchLogsModel logs = new SysBatchLogsModel(batchDate, batchId,headOrgCode ,stepCode, stepName, msg, beginTime);
		//打印日志
		if (e == null) {
			log.warn(JsonUtil.toJSONString(logs));
		}else if (e instanceof BusinessException ) {
			logs.setMsg(logs.getMsg() + "，原因为：" + e.getMessage());
			log.error(JsonUtil.toJSONString(logs));
		}else {
			log.error(JsonUtil.toJSONString(logs),e);
		}
		
	
	}
	/**
	 * Step code comes from getStepId and step name from getStepname. A null batch throws
	 * NullPointerException here.
	 */
	public static void  logScreen(SysBatchControlModel batch , String msg ,Exception e) {
				
				logScreen(batch.getBatchDate(), batch.getBatchId(),
						batch.getHeadOrgCode() ,
						batch.getStepId(), batch.getStepname(), 
						msg, 
						batch.getBeginTime(),
						e);
				
				
	}
	public static void  logScreen(SysBatchControlModel batch , String msg) {
					logScreen(batch,msg,null);
	
	}
	
	
	
	/**
	 * Logs at run level: step code, step name and begin time are passed as null.
	 */
	public static void  logScreen(BatchBaseRunInfo batchRunInfo , String msg ,Exception e) {
		
		logScreen(batchRunInfo.getBatchDate(), batchRunInfo.getBatchId(),
				batchRunInfo.getHeadOrgCode() , 
				null, null, 
				msg, 
				null,
				e);
		
		
}
	public static void  logScreen(BatchBaseRunInfo batchRunInfo , String msg) {
			logScreen(batchRunInfo,msg,null);

}
	/**
	 * The only level used is info, and there is no exception parameter, so records written here
	 * never carry a stack trace.
	 */
	private static void  logFile(String  batchDate, String batchId, String headOrgCode, String stepCode, String stepName, String msg, Date beginTime) {
		
		SysBatchLogsModel logs = new SysBatchLogsModel(batchDate, batchId, headOrgCode ,stepCode, stepName, msg, beginTime);
		//打印日志
    	log.info(JsonUtil.toJSONString(logs));
	
	}
	/**
	 * Begin time is passed as null. Use the three-argument overload to record it.
	 */
	public static void  logFile(SysBatchControlModel batch, String msg) {
		
		logFile(batch.getBatchDate(), batch.getBatchId(),
				batch.getHeadOrgCode() ,
				batch.getStepId(), batch.getStepname(), 
				msg, 
				null);
		
		
}
	public static void  logFile(SysBatchControlModel batch, String msg, Date beginTime) {
		
		logFile(batch.getBatchDate(), batch.getBatchId(),
				batch.getHeadOrgCode() ,
				batch.getStepId(), batch.getStepname(), 
				msg, 
				beginTime);
		
		
}
	
	/**
	 * Takes raw identifiers when no batch model is at hand. Step fields and begin time stay null.
	 */
	public static void  logFile(String  batchDate, String batchId,  String headOrgCode, String msg) {
		
		logFile(batchDate, batchId,headOrgCode ,
				null, null, 
				msg, 
				null);
		
		
	}
	
	
	/**
	 * The JSON string is built before log.debug is called, whatever level is configured.
	 */
	private static void  debug(String  batchDate, String batchId, String headOrgCode, String stepCode, String stepName, String msg) {
		
		
		SysBatchLogsModel logs = new SysBatchLogsModel(batchDate, batchId,headOrgCode ,stepCode, stepName, msg, null);
		//打印日志
		log.debug(JsonUtil.toJSONString(logs));
		
	
	}
	
	public static void  debug(SysBatchControlModel batch , String msg) {
		
				
		debug(batch.getBatchDate(), batch.getBatchId(),
				batch.getHeadOrgCode() ,
				batch.getStepId(), batch.getStepname(), 
				msg);
	}
	
	
}
