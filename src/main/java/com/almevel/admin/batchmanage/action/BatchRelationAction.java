/*
 * An MVC controller, not a REST one, for the batch step dependency graph page. init fetches nodes
 * and edges from BatchRelationService, serializes each set to a JSON string and forwards to the
 * batchRelation view with both in the model. getOneSqlStep writes the scripts of one step directly
 * to the response.
 */
package com.almevel.admin.batchmanage.action;

import com.almevel.admin.batchmanage.service.BatchRelationService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.util.JsonUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 批次依赖关系
 *
 */
@Controller
@RequestMapping(value = "admin/batchRelation")
public class BatchRelationAction extends BaseAction {
    /**
     * The view prefix; init appends "batchRelation" to it, giving admin/batchmanage/batchRelation.
     */
    String path = "admin/batchmanage/";

    @Autowired
    private BatchRelationService batchRelationService;

    @RequestMapping("init")
    public ModelAndView init() {
        Map<String, Object> context = new HashMap<>();
        // The "nodes" and "edges" keys read below must match the keys under which the service
        // fills this map.
        Map<String, List<Map>> queryNodeAndRelation = batchRelationService.getStepRelation();
        //保存节点数据
        context.put("nodes", JsonUtil.toJSONString(queryNodeAndRelation.get("nodes")));
        //保存边数据
        context.put("edges", JsonUtil.toJSONString(queryNodeAndRelation.get("edges")));
        return forward(path + "batchRelation", context);
    }

    /**
     * 根据步骤ID，获取该步骤所有脚本名称及脚本内容。
     *
     * @param request
     * @param response
     * @param stepid
     */
    @RequestMapping(value = "/getOneSqlStep")
    public void getOneSqlStep(HttpServletRequest request, HttpServletResponse response, String stepid) {
        Map ret = batchRelationService.getSqlStepContent(stepid);
        // stepid is bound from the request parameter of that name, and the map is written out
        // through sendData instead of a view.
        sendData(response, ret);
    }
}
