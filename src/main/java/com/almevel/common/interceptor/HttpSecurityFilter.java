/*
 * Servlet filter on every request and forward dispatch that rejects requests with a bare 403 and
 * calls the chain only for those that pass. A request must carry an allowed Host header, must not
 * use a listed HTTP method, and, while a user is logged in, must have a Referer matching an
 * allowed entry. Each list is parsed once in init from the filter's init parameters, and a missing
 * parameter turns its check off. Passing requests get the configured X-FRAME-OPTIONS header.
 */
package com.almevel.common.interceptor;

import com.almevel.common.base.ActiveUserService;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.StringUtil;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.annotation.WebFilter;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;

@WebFilter(value = "/*", dispatcherTypes = { DispatcherType.FORWARD, DispatcherType.REQUEST})
public class HttpSecurityFilter implements Filter {
	@Value("${com.almevel.common.interceptor.hosts}")
	private String hostsStr;
	@Value("${com.almevel.common.interceptor.requestMethods}")
	private String requestMethodsStr;
	@Value("${com.almevel.common.interceptor.referer}")
	private String referer;
	// Header value added to every request that passes all checks.
	@Value("${com.almevel.common.interceptor.XFrameOptions}")
	private String XFrameOptions;
	
	// Stays null when the matching init parameter is empty, which disables that check.
	private String[] hosts;
	private List<String> requestMethods;
	private String[] refererArray;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// Entries are split on commas only; host and method entries are compared untrimmed, while
		// referer entries are trimmed in refererMatches.
		String hostsStr = filterConfig.getInitParameter("hosts");
		String requestMethodsStr = filterConfig.getInitParameter("requestMethods");
		String referer = filterConfig.getInitParameter("referer");
		
		if (StringUtil.isNotEmpty(hostsStr)) {
			hosts = hostsStr.split(",");
		}
		
		if (StringUtil.isNotEmpty(requestMethodsStr)) {
			this.requestMethods = Arrays.asList(requestMethodsStr.split(","));
		}
		
		if (StringUtil.isNotEmpty(referer)) {
			this.refererArray = referer.split(",");
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {		
		HttpServletResponse httpServletResponse = (HttpServletResponse) response;
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
	
		LogUtil.logger.debug("======referer==" + httpServletRequest.getHeader("referer"));
		LogUtil.logger.debug("===end===host==" + httpServletRequest.getHeader("host"));
		
		// The forward to "/" re-enters this filter as a FORWARD dispatch, so that request then
		// goes through every check.
		if("/error".equals(httpServletRequest.getRequestURI())) {
			request.getRequestDispatcher("/").forward(request, response);
			return;
		}
		
		if (hosts != null && hosts.length > 0) {
			int host_pass = 0;
			for (String str : hosts) {
				// The whole Host header, port included, is compared case-insensitively, so
				// "host:8080" matches only an entry written with that port.
				if (str.equalsIgnoreCase(httpServletRequest.getHeader("host"))) {
					host_pass = 1;
					break;
				}
			}
			
			if (host_pass == 0) {
				LogUtil.logger.error("host地址验证不通过");
				httpServletResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
		}
		
		if (requestMethods != null && requestMethods.size() > 0) {
			// The list blocks methods rather than allowing them: with "PUT,DELETE" configured, a
			// PUT request gets 403.
			if (requestMethods.contains(httpServletRequest.getMethod())) {
				LogUtil.logger.error("requestMethod方法:" + httpServletRequest.getMethod() + "不允许执行");
				
				httpServletResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
		}
		
		// The referer check runs only while a user is logged in; anonymous requests skip it.
		if (ActiveUserService.readActiveUser()!= null && refererArray != null && refererArray.length > 0) {
			String referer = httpServletRequest.getHeader("referer");
			
			if (StringUtil.isEmpty(referer)) {
				LogUtil.logger.error("referer:" + referer + ",非法链接");
	
				httpServletResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			
			int ref_pass = 0;
			for (String str : refererArray) {
				// An entry also passes a request whose URI ends with it, so an entry can exempt a
				// path suffix whatever the referer.
				if (refererMatches(referer, str) 
						|| httpServletRequest.getRequestURI().endsWith(str)) {
					ref_pass = 1;
					break;
				}
			}
			
			if (ref_pass == 0) {
				LogUtil.logger.error("referer:" + referer + "非法链接");
				
				httpServletResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
		}
		
		// Rejected requests return before this point and never get the header. It is set before the
		// chain runs, as a handler that writes the body commits the response.
		httpServletResponse.addHeader("X-FRAME-OPTIONS",XFrameOptions);

		chain.doFilter(request, response);
	}

	private static boolean refererMatches(String referer, String allowed) {
		String entry = allowed.trim();
		if (entry.isEmpty()) {
			return false;
		}
		if (entry.contains("://")) {
			String ref = referer.toUpperCase();
			String prefix = entry.toUpperCase();
			if (!ref.startsWith(prefix)) {
				return false;
			}
			// A prefix ending in "/" already ends at a path boundary.
			if (ref.length() == prefix.length() || prefix.endsWith("/")) {
				return true;
			}
			char next = ref.charAt(prefix.length());
			return next == '/' || next == ':' || next == '?' || next == '#';
		}
		try {
			URI uri = new URI(referer);
			String host = uri.getHost();
			if (host == null) {
				return false;
			}
			// getPort gives -1 when the referer names no port, so such referers match only the
			// bare-host entry.
			String hostPort = uri.getPort() == -1 ? host : host + ":" + uri.getPort();
			return host.equalsIgnoreCase(entry) || hostPort.equalsIgnoreCase(entry);
		} catch (URISyntaxException e) {
			// An unparsable referer matches no host entry.
			return false;
		}
	}

	@Override
	public void destroy() {
	}
}
