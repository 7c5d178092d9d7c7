// Stand-in for the PageOffice server library (com.zhuozhengsoft.pageoffice), written from its
// callers in this project only: Maven Central serves only a javax.servlet build.
package com.zhuozhengsoft.pageoffice.poserver;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * The electronic-seal administration endpoints (/adminseal.zz, /sealimage.zz, /loginseal.zz).
 * The stand-in keeps no seals: each answers a short text naming the stand-in and the endpoint.
 */
public class AdminSeal extends HttpServlet {

    private String adminPassword;
    private String sysPath;

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    public void setSysPath(String sysPath) {
        this.sysPath = sysPath;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/plain;charset=UTF-8");
        response.getWriter().write("PageOffice stand-in seal administration " + request.getServletPath()
                + ": no seals kept; sysPath=" + sysPath + ", admin password set: "
                + (adminPassword != null && !adminPassword.isEmpty()));
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        doGet(request, response);
    }
}
