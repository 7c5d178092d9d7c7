/*
 * Reads the token and URL of a request and decides URL access from cached permission data. The
 * request overloads of isAccessUrl feed the three-argument one, which checks the cleaned URL
 * against the token's allowed map and the full list of controlled URLs: a listed allowed URL
 * returns its map value, a controlled but not allowed URL returns null, anything else returns
 * "success".
 */
package com.almevel.common.auth;

import com.almevel.common.exception.BusinessException;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AuthUtil {

	public static String getTokenValue(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		// Returned as is, scheme prefix included; null when the header is absent.
		return request.getHeader("Authorization");
	}

	/**
	 * 获取JSESSIONID
	 */
	public static String getSessionId(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return null;
		}
		for (Cookie cookie : cookies) {
			if ("JSESSIONID".equals(cookie.getName())) {
				return cookie.getValue();
			}
		}
		return null;
	}

	/**
	 * 查询当前URL，形如：/module/class/function.do
	 */
	public static String fetchUrl(HttpServletRequest request) {
		// 去掉上下文路径后请求的url（含参数）
		String param = request.getQueryString();
		// "?" and the query are appended only when a query exists, then every occurrence of the
		// context path is removed; context "/app", URI "/app/sys/list.do", query "a=1" give
		// "/sys/list.do?a=1".
		return StringUtils
				.remove(request.getRequestURI() + (param == null || param.length() == 0 ? "" : "?" + param), request.getContextPath());
	}

	/**
	 * 判断URL是否允许访问：有权限返回对应的值，无权限返回null，不在控制范围返回success
	 */
	public static String isAccessUrl(AuthCacheService authCacheService, HttpServletRequest request) {
		return isAccessUrl(authCacheService, request, fetchUrl(request));
	}

	/**
	 * 判断URL是否允许访问：有权限返回对应的值，无权限返回null，不在控制范围返回success
	 */
	public static String isAccessUrl(AuthCacheService authCacheService, HttpServletRequest request, String currUrl) {
		return isAccessUrl(authCacheService, AuthUtil.getTokenValue(request), currUrl);
	}

	/**
	 * 判断URL是否允许访问：有权限返回对应的值，无权限返回null，不在控制范围返回success
	 */
	public static String isAccessUrl(AuthCacheService authCacheService, String tokenValue, String currUrl) {
		Map<String, String> accessUrls = authCacheService.readAllowedUrls(tokenValue);
		// This returns null before the URL is examined, so a token with no allowed URLs is refused
		// even for uncontrolled URLs.
		if(accessUrls == null || accessUrls.isEmpty()) {
			return null;
		}
		List<String> allUrls = authCacheService.readAllUrl();
		// An empty or missing full list throws BusinessException rather than granting access.
		if (allUrls == null || allUrls.isEmpty()) {
			throw new BusinessException("未能获取到有效菜单");
		}
		while (currUrl.startsWith("/")) {
			currUrl = currUrl.substring(1);
		}
		if (currUrl.startsWith("rdp/rdpAnalysis/")) {
			if (currUrl.contains("querySelectOptions.do") || currUrl.contains("queryNounOptions.do")) {
				return "success";
			}
			// Result-area and export-page paths are judged as the template path; this branch tries
			// only the exact path, with no parent fallback.
			if(currUrl.contains("/analResultArea/") || currUrl.contains("/exportPage/")) {
				currUrl = currUrl.replace("/analResultArea/", "/analTemplate/").replace("/exportPage/", "/analTemplate/");
			}
			if (currUrl.contains("?")) {
				currUrl = currUrl.substring(0, currUrl.indexOf("?"));
			}
			// 有权限
			if (accessUrls.containsKey(currUrl)) {
				return accessUrls.get(currUrl);
			}
			// 无权限
			if (allUrls.contains(currUrl)) {
				return null;
			}
		} else {
			if (currUrl.contains("?")) {
				currUrl = currUrl.substring(0, currUrl.indexOf("?"));
			}
			// 有权限
			if (accessUrls.containsKey(currUrl)) {
				return accessUrls.get(currUrl);
			}
			// 无权限
			if (allUrls.contains(currUrl)) {
				return null;
			}

			// 减掉最后一个/
			if (currUrl.lastIndexOf("/") > -1) {
				currUrl = currUrl.substring(0, currUrl.lastIndexOf("/"));
			}
			// 有权限
			if (accessUrls.containsKey(currUrl)) {
				return accessUrls.get(currUrl);
			}
			// 无权限
			if (allUrls.contains(currUrl)) {
				return null;
			}
		}

		// 不在控制范围，返回通过标识
		return "success";
	}

}
