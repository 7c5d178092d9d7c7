/*
 * Base for controllers that answer with JSON or with a view. sendData and both sendSuccessMessage
 * overloads serialize through HtmlUtil.writeJson onto the response, genTableData wraps a list with
 * its size as the total, and forward builds a Spring ModelAndView from a view name and a model
 * map.
 */
package com.almevel.common.base;

import com.almevel.common.util.HtmlUtil;

import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.servlet.ModelAndView;

/**
 * 控制器基类：以 JSON 写出结果，或转向视图
 */
public class BaseAction {

    protected void sendData(HttpServletResponse response, Object data) {
        HtmlUtil.writeJson(response, data);
    }

    /**
     * 写出 {"success":true}
     */
    protected void sendSuccessMessage(HttpServletResponse response) {
        sendSuccessMessage(response, null);
    }

    /**
     * 写出 {"success":true} 及附加的内容
     */
    protected void sendSuccessMessage(HttpServletResponse response, Map<String, Object> data) {
        Map<String, Object> result = new HashMap<>();
        if (data != null) {
            result.putAll(data);
        }
        // Put after the caller's entries, so a "success" key in data is always overwritten with
        // true.
        result.put("success", true);
        HtmlUtil.writeJson(response, result);
    }

    protected <E> TableData<E> genTableData(List<E> list) {
        TableData<E> tableData = new TableData<>();
        tableData.setData(list);
        tableData.setTotal(list == null ? 0 : list.size());
        return tableData;
    }

    protected ModelAndView forward(String view, Map<String, Object> context) {
        return new ModelAndView(view, context);
    }
}
