/*
 * Starts the Spring Boot admin backend with caching and servlet component scanning switched on.
 * MyBatis registers as mappers only the interfaces under com.almevel that extend BaseMapper. The
 * class also publishes a PaginateInterceptor bean.
 */
package com.almevel;

import com.almevel.common.base.BaseMapper;
import com.almevel.common.interceptor.PaginateInterceptor;

import java.util.Properties;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;

/**
 * 管理平台后端启动类
 */
@SpringBootApplication
@EnableCaching
@ServletComponentScan
@MapperScan(basePackages = "com.almevel", markerInterface = BaseMapper.class)
public class AdminApplication {

    public static void main(String[] args) {
        // Spring Boot builds the context from the annotations on this class and receives the
        // command-line arguments unchanged.
        SpringApplication.run(AdminApplication.class, args);
    }

    /**
     * 分页插件，按 mybatis.paginate 下的配置（pageSqlId）初始化
     */
    @Bean
    public PaginateInterceptor paginateInterceptor() {
        PaginateInterceptor interceptor = new PaginateInterceptor();
        // The interceptor is given an empty Properties object; any settings must come from
        // somewhere else.
        interceptor.setProperties(new Properties());
        return interceptor;
    }
}
