// Stand-in for the PageOffice server library (com.zhuozhengsoft.pageoffice), written from its
// callers in this project only: Maven Central serves only a javax.servlet build.
package com.zhuozhengsoft.pageoffice.poserver;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The PageOffice server endpoint (/poserver.zz) and its client files (pageoffice.js, posetup.exe,
 * ...). The stand-in has no client protocol: /poserver.zz answers a short text naming the
 * stand-in; any other mapped name is served from the system path when a file of that name is
 * there, else 404.
 */
public class Server extends HttpServlet {

    private String sysPath;

    public void setSysPath(String sysPath) {
        this.sysPath = sysPath;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String name = request.getServletPath().substring(1);
        if ("poserver.zz".equals(name)) {
            response.setContentType("text/plain;charset=UTF-8");
            response.getWriter().write("PageOffice stand-in server (no browser client); sysPath=" + sysPath);
            return;
        }
        File file = new File(sysPath, name);
        if (!file.isFile()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "PageOffice stand-in: no " + name + " in " + sysPath);
            return;
        }
        String type = getServletContext().getMimeType(name);
        response.setContentType(type != null ? type : "application/octet-stream");
        response.setContentLengthLong(file.length());
        Files.copy(file.toPath(), response.getOutputStream());
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        doGet(request, response);
    }
}
