/*
 * Spring MVC interceptor that gates each controller-method request on login and URL permission,
 * then refreshes the cached auth data for the token. A missing Auth annotation on the handler
 * method means both checks apply; otherwise verifyLogin and verifyURL turn each check on or off. A
 * failed login check stops the request with status 401 or 701 and no body. A URL denial is logged
 * through SysLogManageService and answered with a 403 JSON body. Requests that pass refresh the
 * cache through CachingConfig when a redisCacheManager bean can be found, or by read-through calls
 * on AuthCacheService otherwise.
 */
package com.almevel.common.interceptor;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.syslogs.service.SysLogManageService;
import com.almevel.common.annotation.Auth;
import com.almevel.common.annotation.SysLog;
import com.almevel.common.auth.AuthCacheService;
import com.almevel.common.auth.AuthUtil;
import com.almevel.common.config.CachingConfig;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.HtmlUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class AuthInterceptor implements HandlerInterceptor {
	public static final Logger logger = LoggerFactory.getLogger(AuthInterceptor.class);
	
	@Autowired
	private SysLogManageService sysLogManageService;
	@Autowired
	private AuthCacheService authCacheService;
	@Autowired
	private CachingConfig cachingConfig;
	
	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		HandlerMethod method;
		try{
			// Any handler that is not a HandlerMethod fails the cast and is let through with no
			// checks.
			method = (HandlerMethod) handler;		
		}catch (Exception e) {
			logger.debug("Handler of request[" + request.getRequestURI() + "] isn't a method handler.");
			return true;
		}
		
		//swagger 不需要拦截
		String url = request.getRequestURI();
		if(url.startsWith("/v3/api-docs")) {
			return true;
		}
		
		Auth auth = method.getMethod().getAnnotation(Auth.class);
		
		//判断是否已经登录
		String token = AuthUtil.getTokenValue(request);
		// The user is read before the checks because the cache refresh at the end also needs it;
		// it can still be null there on routes that skip the login check.
		ActiveUser user = authCacheService.readActiveUser(token);
		
		if (auth==null || auth.verifyLogin()) {
			if(user==null) return setResponseStatus(request, response, method, HttpServletResponse.SC_UNAUTHORIZED);
			
			// Only when the USERLOGINFLAG parameter is "1"; an empty stored token does not reject
			// the request.
			if ("1".equals(AdminUtil.queryParamValue("USERLOGINFLAG"))) {
				// 本次登录的token根据用户名称从缓存中取出，若token不一致，则登陆过期，需要重新登陆
				String storedToken = authCacheService.readUserToken(user.getAccount());
				if (StringUtil.isNotEmpty(storedToken) && !token.equals(storedToken)) {
					return setResponseStatus(request, response, method, 701);
				}
			}
		}

		//判断是否有权访问该url
		if (auth==null || auth.verifyURL()){
			// A null result means the URL is not granted to this token.
			if(AuthUtil.isAccessUrl(authCacheService, request)==null){
				SysLog sysLog = method.getMethod().getAnnotation(SysLog.class);
				String funcName = null;
				if(sysLog != null)
					funcName = sysLog.funcName();
					
				// The function name is null when the handler has no SysLog annotation.
				sysLogManageService.insert(funcName, "", new BusinessException("非法访问功能"+ request.getRequestURI()));
				
				//无权情况 403
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				Map<String, Object> result = new HashMap<>();
				result.put("success", false);
				result.put("message", "没有权限访问" + request.getRequestURI() + ",请联系管理员.");
				
				HtmlUtil.writeJson(response, result);
				return false;
			}
		}	
			// 缓存更新
			Object obj = null;
			try {
				obj = ServiceAssistant.getServiceBean("redisCacheManager");
			}catch (Exception e) {
				
			}
			
			if(obj!=null) {
				// A null user passes a null account, so only the token's entries can be refreshed.
				cachingConfig.refreshRedisAuthCache(token, user==null?null:user.getAccount());			
			}else {
				authCacheService.readDataScope(token);
				if (user!=null) {
					authCacheService.readUserToken(user.getAccount());
				}
			}
			return true;
	}

	/**
	 * The request and method arguments are unused; the status is set with an empty body, and false
	 * stops the handler chain.
	 */
	private boolean setResponseStatus(HttpServletRequest request, HttpServletResponse response, HandlerMethod method, int responseStatus) throws Exception {
		response.setStatus(responseStatus);
		return false;
	}
}
