/*
 * Exposes the Spring ApplicationContext through static methods: Spring stores the context when
 * this component is created, and getServiceBean looks beans up by name, optionally checked against
 * a type.
 */
package com.almevel.common.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 静态方式按名称获取 spring 管理的 bean；批量命令行启动时由 SpringContext 手工设置上下文
 */
@Component("serviceAssistant")
public class ServiceAssistant implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        ServiceAssistant.applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * 上下文尚未建立时返回 null；名称不存在时抛出 NoSuchBeanDefinitionException
     */
    public static Object getServiceBean(String name) {
        // Before a context is stored, lookups return null instead of failing.
        if (applicationContext == null) {
            return null;
        }
        return applicationContext.getBean(name);
    }

    public static <T> T getServiceBean(String name, Class<T> clazz) {
        if (applicationContext == null) {
            return null;
        }
        // A bean of another type raises BeanNotOfRequiredTypeException.
        return applicationContext.getBean(name, clazz);
    }
}
