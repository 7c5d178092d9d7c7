/*
 * Loads a Spring XML context from the classpath once and registers it with the ServiceAssistant
 * bean it contains, so that static lookups through ServiceAssistant work afterwards.
 */
package com.almevel.admin.batchmanage.batchMain;

import com.almevel.common.util.ServiceAssistant;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SpringContext {

    /**
     * 程序开始加载spring配置，静态类方法调用，方法本身防止多次加载
     * @param configName 配置文件名
     */
    public static void start(String configName) {
        ApplicationContext ac;
        ServiceAssistant sa;
        // A later call only prints a warning, and its config name is ignored.
        if (ServiceAssistant.getApplicationContext() == null) {
            ac=new ClassPathXmlApplicationContext("classpath:"+configName);
            sa=ac.getBean(ServiceAssistant.class);
            sa.setApplicationContext(ac);
            System.out.println("配置文件加载完毕");
        } else {
            System.out.println("spring配置文件已经加载，请检查代码删除重复调用！");
        }
    }
}
