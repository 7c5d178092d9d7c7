/*
 * Registers the PageOffice servlets only when posyspath is non-empty. One serves the document
 * server endpoint with its client scripts and installers, and the other serves the seal admin,
 * image and login endpoints. Both use the same system path, and the seal servlet also gets its
 * admin password from popassword.
 */
package com.almevel.common.config;

import com.zhuozhengsoft.pageoffice.poserver.AdminSeal;
import com.zhuozhengsoft.pageoffice.poserver.Server;

import java.io.FileNotFoundException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PageofficeConfig {

    @Value("${posyspath}")
    private String poSysPath;
    @Value("${popassword}")
    private String poPassword;

    @Bean
    @ConditionalOnExpression("!'${posyspath}'.isEmpty()")
    public ServletRegistrationBean<Server> pageofficeRegistrationBean() {
        Server poserver = new Server();
        poserver.setSysPath(poSysPath);
        ServletRegistrationBean<Server> srb = new ServletRegistrationBean<Server>(poserver);
        // Each mapped name, including the .js, .css and .exe files, is answered by this servlet
        // rather than by static resource handling.
        srb.addUrlMappings("/poserver.zz");
        srb.addUrlMappings("/posetup.exe");
        srb.addUrlMappings("/pageoffice.js");
        srb.addUrlMappings("/jquery.min.js");
        srb.addUrlMappings("/pobstyle.css");
        srb.addUrlMappings("/sealsetup.exe");
        return srb;
    }

    @Bean
    @ConditionalOnExpression("!'${posyspath}'.isEmpty()")
    public ServletRegistrationBean<AdminSeal> zoomsealRegistrationBean() throws FileNotFoundException {
        AdminSeal adminSeal = new AdminSeal();
        // Only the seal servlet receives the popassword value; the document server servlet gets
        // just the system path.
        adminSeal.setAdminPassword(poPassword);
        adminSeal.setSysPath(poSysPath);
        ServletRegistrationBean<AdminSeal> srb = new ServletRegistrationBean<AdminSeal>(adminSeal);
        srb.addUrlMappings("/adminseal.zz");
        srb.addUrlMappings("/sealimage.zz");
        srb.addUrlMappings("/loginseal.zz");
        return srb;
    }
}
