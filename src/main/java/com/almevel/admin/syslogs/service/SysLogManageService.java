/*
 * Writes each log entry twice: to the SLF4J logger at error or info level, then as a database row
 * enriched with the current request's user, URL and IP. Failures in the database step are caught
 * and logged, so that step never propagates an exception to the caller.
 */
package com.almevel.admin.syslogs.service;

import com.almevel.admin.syslogs.mapper.SysLogMapper;
import com.almevel.admin.syslogs.model.SysLogModel;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseService;
import com.almevel.common.interceptor.RequestFilter;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.SystemUtil;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统日志记录：在拦截器中调用，记录失败只输出到日志文件，不向外抛出异常
 */
@Service
public class SysLogManageService extends BaseService<SysLogModel> {
	public static final Logger logger = LoggerFactory.getLogger(SysLogManageService.class);

	@Autowired
	private SysLogMapper<SysLogModel> sysLogMapper;

	@Override
	public SysLogMapper<SysLogModel> getMapper() {
		return sysLogMapper;
	}

	/**
	 * 记录日志：输出到日志文件，并保存到数据库
	 * 
	 * @param funcName 功能名称
	 * @param msg      日志信息
	 * @param ex       异常，可为空
	 */
	public void insert(String funcName, String msg, Exception ex) {
		// With an exception the entry is logged as an error with stack trace, otherwise as info;
		// e.g. funcName 'login' and msg 'ok' give '[login]ok'.
		if (ex != null) {
			logger.error("[" + funcName + "]" + msg, ex);
		} else {
			logger.info("[" + funcName + "]" + msg);
		}
		insertLogsInfoToDb(funcName, msg, ex);
	}

	/**
	 * 记录日志到数据库：操作人、请求地址和IP取自当前请求（没有请求时为空）
	 * 
	 * @param funcName 功能名称
	 * @param msg      日志信息
	 * @param ex       异常，可为空
	 */
	public void insertLogsInfoToDb(String funcName, String msg, Exception ex) {
		try {
			SysLogModel log = new SysLogModel();
			log.setFuncname(funcName);
			log.setLogmsg(msg);
			if (ex != null) {
				log.setErrmsg(ex.toString());
			}
			// Outside request handling the request is null, so account, URL and IP stay empty.
			HttpServletRequest request = RequestFilter.getServletRequest();
			if (request != null) {
				ActiveUser user = ActiveUserService.readActiveUser(request);
				if (user != null) {
					log.setAccount(user.getAccount());
				}
				log.setUrl(request.getRequestURI());
				log.setIp(SystemUtil.getIpAddr(request));
			}
			log.setLogtime(DateUtil.getCurTime());
			getMapper().insert(log);
		} catch (Exception e) {
			logger.error("记录系统日志失败", e);
		}
	}
}
