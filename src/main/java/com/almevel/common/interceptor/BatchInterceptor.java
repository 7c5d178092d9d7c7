/*
 * Spring MVC interceptor that blocks controller requests while the isBatchRun parameter is "1". A
 * request is blocked when its logged-in user is reported by RoleRightManageService.isBatchLogon.
 * Anonymous requests, and all requests while the flag is off, pass unchanged.
 */
package com.almevel.common.interceptor;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.rolemanage.service.RoleRightManageService;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.login.ActiveUser;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class BatchInterceptor implements HandlerInterceptor {
	public static final Logger logger = LoggerFactory.getLogger(BatchInterceptor.class);

	@Autowired
	private RoleRightManageService roleRightManageService;
	
	
	/**
	 * Custom status set on blocked requests and also sent as errorStatus in the redirect query.
	 */
	static final int RESPONSE_STATUS = 700;
	
	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		HandlerMethod method;
		try{
			method = (HandlerMethod) handler;
		} catch (Exception e) {
			logger.debug("Handler of request[" + request.getRequestURI() + "] isn't a method handler.");
			return true;
		}
		
		// The flag is read on every request, so switching it takes effect without a restart.
		if(!"1".equals(AdminUtil.queryParamValue("isBatchRun")))
			return true;
		
		// A null user skips the batch check and is allowed.
		ActiveUser user = ActiveUserService.readActiveUser(request);
		if(user != null && roleRightManageService.isBatchLogon(user)) {
			// Void handlers get only the status. Other handlers are also redirected to
			// errorOutInfo with the status as a query parameter.
			if("void".equals(method.getReturnType().getParameterType().getName())) {
				response.setStatus(RESPONSE_STATUS);
			} else {
				response.setStatus(RESPONSE_STATUS);
				response.sendRedirect(request.getContextPath() + "/errorOutInfo?errorStatus=" + RESPONSE_STATUS);
			}
			return false;
		}
			
		return true;
	}

}
