/*
 * Serializes an object through JsonUtil and writes it as UTF-8 JSON to the servlet response.
 */
package com.almevel.common.util;

import com.almevel.common.exception.ServiceException;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * 向响应写出内容
 */
public class HtmlUtil {

    public static void writeJson(HttpServletResponse response, Object obj) {
        // The encoding must be set before getWriter is first called, or the writer keeps the
        // default charset.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json;charset=UTF-8");
        try {
            response.getWriter().write(JsonUtil.toJSONString(obj));
            response.getWriter().flush();
        } catch (IOException e) {
            throw new ServiceException("输出JSON失败", e);
        }
    }
}
