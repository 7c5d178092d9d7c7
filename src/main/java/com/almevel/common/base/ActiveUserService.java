/*
 * Gives static access to the logged-in user: Spring calls the setter once to put the injected
 * AuthCacheService into a static field, and both static readers then delegate to it. The readers
 * therefore only work after Spring has created this bean and run that injection.
 */
package com.almevel.common.base;

import com.almevel.common.auth.AuthCacheService;
import com.almevel.common.interceptor.RequestFilter;
import com.almevel.common.login.ActiveUser;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 读取当前登录用户信息的工具类。
 * 用static方式保存spring注入的AuthCacheService，用时直接通过静态方法获取。
 */
@Service
public class ActiveUserService {

    private static AuthCacheService authCacheService;
    @Autowired
    public void setAuthCacheService(AuthCacheService authCacheService) {
        ActiveUserService.authCacheService = authCacheService;
    }

    public static ActiveUser readActiveUser(HttpServletRequest request) {
        return authCacheService.readActiveUser(request);
    }

    /**
     * Looks up the user for the request that RequestFilter.getServletRequest() returns, so callers
     * need not pass the request themselves.
     */
    public static ActiveUser readActiveUser() {
        return authCacheService.readActiveUser(RequestFilter.getServletRequest());
    }

}
