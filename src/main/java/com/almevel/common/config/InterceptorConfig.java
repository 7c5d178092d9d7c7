/*
 * Adds three Spring MVC interceptors to all paths: authentication, system logging, then batch. The
 * batch interceptor skips the login, logout and error-info paths.
 */
package com.almevel.common.config;

import com.almevel.common.interceptor.AuthInterceptor;
import com.almevel.common.interceptor.BatchInterceptor;
import com.almevel.common.interceptor.SysLogInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 类的作用：拦截器配置类
 */
@Configuration
public class InterceptorConfig implements WebMvcConfigurer {

    @Autowired
    private AuthInterceptor authInterceptor;
    @Autowired
    private SysLogInterceptor sysLogInterceptor;
    @Autowired
    private BatchInterceptor batchInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // addPathPatterns('/**') 会把 css、js、img 全都拦截
        registry.addInterceptor(authInterceptor).addPathPatterns("/**");
        // Registration order is the order preHandle runs, so logging and batch only see requests
        // the auth interceptor has let through.
        registry.addInterceptor(sysLogInterceptor).addPathPatterns("/**");
        // 登录、登出和错误信息路径不经过批量拦截器
        registry.addInterceptor(batchInterceptor).addPathPatterns("/**")
                .excludePathPatterns("/tologin", "/logout", "/errorOutInfo");
    }
}
