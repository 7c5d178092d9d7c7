/*
 * Spring MVC interceptor that writes system-log entries around controller method calls through
 * SysLogManageService. preHandle writes a start entry only while the LOGTWICE parameter is true.
 * postHandle writes a completion entry whenever it runs. Requests whose URI contains the RDP path
 * are skipped in both. The function name comes from SysLog.funcName, and in preHandle only it
 * falls back to the OpenAPI Operation summary. postHandle builds its message from the
 * SysLog.logMsg template and the request parameters.
 */
package com.almevel.common.interceptor;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.syslogs.service.SysLogManageService;
import com.almevel.common.annotation.SysLog;
import com.almevel.common.util.StringUtil;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 记录请求两次的日志，执行前记录一次，执行完后记录一次
 */
@Component
public class SysLogInterceptor implements HandlerInterceptor {
	public static final Logger logger = LoggerFactory.getLogger(SysLogInterceptor.class);
	
	@Autowired
	private SysLogManageService sysLogManageService;
	
	/**
	 * Matched with contains, so a URI holding this path anywhere is excluded.
	 */
	final static String RDP_URL="rdp/rdpAnalysis/analTemplate";
	
	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		String url = request.getRequestURI();
		//排除rdp
		if (url.contains(RDP_URL)) {
			return true;
		}
		
		// Checked before the handler cast, so with LOGTWICE off nothing is inspected.
		if(!AdminUtil.queryParamBooleanValue("LOGTWICE")) {
			return true;
		}
		
		Method method;
		
		try{
			method = ((HandlerMethod) handler).getMethod();			
		} catch (Exception e) {
			logger.debug("Handler of request[" + request.getRequestURI() + "] isn't a method handler.");
			return true;
		}
			
		String funcName=null;
		SysLog sysLog = method.getAnnotation(SysLog.class);	
		if(sysLog != null)
			funcName = sysLog.funcName();
		
		// The fallback applies only without a SysLog annotation; an empty funcName from SysLog is
		// kept.
		if(funcName==null) {
			Operation oper = method.getAnnotation(Operation.class);	
			if(oper != null)
				funcName=oper.summary();	
		}

		//执行前的日志
		sysLogManageService.insert(funcName, null, null);
		
		return true;
	}
	
	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) {
		String url = request.getRequestURI();
		//排除rdp
		if (url.contains(RDP_URL)) {
			return;
		}				
		
		Method method;
		
		try{						
			method = ((HandlerMethod) handler).getMethod();
		} catch (Exception e) {
			logger.debug("Handler of request[" + request.getRequestURI() + "] isn't a method handler.");
			return;
		}
		
		SysLog sysLog = method.getAnnotation(SysLog.class);			
		String funcName=null;
		// Default message used when the method has no SysLog annotation.
		String logMsg="处理完成";
		if(sysLog != null) {
			funcName = sysLog.funcName();
			Map<String,String> paramMap=new HashMap<String,String>();
			for(Object paramKey:request.getParameterMap().keySet()) {
				// getParameter returns only the first value, so multi-valued parameters add just
				// that value.
				paramMap.put(paramKey.toString(),request.getParameter(paramKey.toString()));
			}
			logMsg=StringUtil.replaceParam(sysLog.logMsg(),paramMap);
		}	
		
		//执行后的日志
		sysLogManageService.insert(funcName, logMsg, null);    	           
		 
	}
}
