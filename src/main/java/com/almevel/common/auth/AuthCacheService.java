/*
 * Exposes the auth and public caches through Spring cache annotations: each body only returns null
 * or its argument, and the annotation does the real read, write or evict under a prefix constant
 * plus a token or account. Reads give null on a miss, stores write and return their argument,
 * removes evict. Calls must go through the Spring bean; a call on a plain instance or from inside
 * this class skips the proxy and runs the bare body.
 */
package com.almevel.common.auth;

import com.almevel.common.login.ActiveUser;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * 用户登录后将相关信息放入到缓存
 */
@Service
@CacheConfig(cacheNames = "auth")
public class AuthCacheService {

	public static String AUTH_CACHE_NAME = "auth";

	/**
	 * 放入缓存中的登录用户信息的key名称
	 */
	public static final String ACTIVE_USER = "active_user:";

	/**
	 * 放入缓存中的根据登录用户查询到的所有权限件信息
	 */
	public static final String ALLOWED_URLS = "allowed_urls:";

	/**
	 * 放入缓存中的根据登录用户查询到的所有数据范围信息
	 */
	public static final String DATA_SCOPE = "data_scope:";

	/**
	 * 将用户账号和相对应的当前登录用户的Token存放到缓存
	 */
	public static final String USER_TOKEN = "user_token:";

	/**
	 * 将系统所有的URL存放在缓存中
	 */
	public static final String ALL_URL = "all_url";

	public String getTokenValue(HttpServletRequest request) {
		return AuthUtil.getTokenValue(request);
	}

	/**
	 * Builds key strings in the cacheName::key form; token "t1" and account "u1" give
	 * "auth::active_user:t1", "auth::allowed_urls:t1", "auth::data_scope:t1" and
	 * "auth::user_token:u1". The shared all-URL entry is not included.
	 */
	public static List<String> getAuthCacheKeys(String tokenValue, String account) {
		List<String> authCacheKeys = new ArrayList<String>();
		String prefix = "auth::";
		authCacheKeys.add(prefix + ACTIVE_USER + tokenValue);
		authCacheKeys.add(prefix + ALLOWED_URLS + tokenValue);
		authCacheKeys.add(prefix + DATA_SCOPE + tokenValue);
		authCacheKeys.add(prefix + USER_TOKEN + account);
		return authCacheKeys;
	}

	// 缓存中登录用户信息
	@Cacheable(key = "target.ACTIVE_USER + target.getTokenValue(#request)")
	public ActiveUser readActiveUser(HttpServletRequest request) {
		// The key reads the Authorization header through getTokenValue, so this hits the same
		// entry as the String overload given that header value.
		return null;
	}

	// 缓存中登录用户信息
	@Cacheable(key = "target.ACTIVE_USER + #tokenValue")
	public ActiveUser readActiveUser(String tokenValue) {
		return null;
	}

	@CachePut(key = "target.ACTIVE_USER + #tokenValue")
	public ActiveUser storeActiveUser(String tokenValue, ActiveUser activeUser) {
		return activeUser;
	}

	@CacheEvict(key = "target.ACTIVE_USER + target.getTokenValue(#request)")
	public void removeActiveUser(HttpServletRequest request) {
	}

	@CacheEvict(key = "target.ACTIVE_USER + #tokenValue")
	public void removeActiveUser(String tokenValue) {
	}

	// 用户有权限的所有URL
	@Cacheable(key = "target.ALLOWED_URLS + target.getTokenValue(#request)")
	public Map<String, String> readAllowedUrls(HttpServletRequest request) {
		return null;
	}

	@Cacheable(key = "target.ALLOWED_URLS + #tokenValue")
	public Map<String, String> readAllowedUrls(String tokenValue) {
		return null;
	}

	@CachePut(key = "target.ALLOWED_URLS + #tokenValue")
	public Map<String, String> storeAllowedUrls(String tokenValue, Map<String, String> funlist) {
		return funlist;
	}

	@CacheEvict(key = "target.ALLOWED_URLS + #tokenValue")
	public void removeAllowedUrls(String tokenValue) {
	}

	// 用户有权限的数据范围
	@Cacheable(key = "target.DATA_SCOPE + #tokenValue")
	public Map<String, Map<String, String>> readDataScope(String tokenValue) {
		return null;
	}

	@CachePut(key = "target.DATA_SCOPE + #tokenValue")
	public Map<String, Map<String, String>> storeDataScope(String tokenValue,
			Map<String, Map<String, String>> dataScope) {
		return dataScope;
	}

	@CacheEvict(key = "target.DATA_SCOPE + #tokenValue")
	public void removeDataScope(String tokenValue) {
	}

	// 用户账号对应的当前登录Token
	@Cacheable(key = "target.USER_TOKEN + #account")
	public String readUserToken(String account) {
		return null;
	}

	/**
	 * Keyed by account rather than token, so each account holds one token and a later store
	 * overwrites the earlier one.
	 */
	@CachePut(key = "target.USER_TOKEN + #account")
	public String storeUserToken(String account, String tokenValue) {
		return tokenValue;
	}

	@CacheEvict(key = "target.USER_TOKEN + #account")
	public void removeUserToken(String account) {
	}

	// 所有URL
	@Cacheable(cacheNames="public", key = "target.ALL_URL")
	public List<String> readAllUrl() {
		// cacheNames overrides the class default, so one list under a fixed key in the public
		// cache serves every user.
		return null;
	}

	@CachePut(cacheNames="public", key = "target.ALL_URL")
	public List<String> storeAllUrl(List<String> urlList) {
		return urlList;
	}

	@CacheEvict(cacheNames="public", key = "target.ALL_URL")
	public void removeAllUrl() {
	}


}
