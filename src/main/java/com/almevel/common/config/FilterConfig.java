/*
 * Registers RequestFilter for every URL at order 2. It runs on direct requests and forwards, but
 * not on include, error or async dispatches.
 */
package com.almevel.common.config;

import com.almevel.common.interceptor.RequestFilter;

import jakarta.servlet.DispatcherType;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FilterConfig {
    @Bean
    public FilterRegistrationBean<RequestFilter> requestFilter() {
        FilterRegistrationBean<RequestFilter> bean = new FilterRegistrationBean<>();
        // The filter is created with new here, not obtained as a Spring bean.
        bean.setFilter(new RequestFilter());
        bean.setName("RequestFilter");
        bean.setOrder(2);
        bean.addUrlPatterns("/*");
        bean.setDispatcherTypes(DispatcherType.FORWARD, DispatcherType.REQUEST);
        return bean;
    }
}
