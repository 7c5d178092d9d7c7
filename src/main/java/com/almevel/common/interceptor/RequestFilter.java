/*
 * Servlet filter that binds the current request to a thread-local for the duration of the chain,
 * so getServletRequest returns it anywhere on that thread and returns null outside a filtered
 * request.
 */
package com.almevel.common.interceptor;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

/**
 * 保存当前线程的请求，供 ActiveUserService 等无法取得请求参数的地方读取
 */
public class RequestFilter implements Filter {

    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    public static HttpServletRequest getServletRequest() {
        return REQUEST.get();
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest previous = REQUEST.get();
        REQUEST.set((HttpServletRequest) request);
        try {
            chain.doFilter(request, response);
        } finally {
            // Restoring the outer request covers nested passes through the filter, and removing it
            // otherwise keeps pooled threads from exposing a finished request.
            if (previous == null) {
                REQUEST.remove();
            } else {
                REQUEST.set(previous);
            }
        }
    }
}
