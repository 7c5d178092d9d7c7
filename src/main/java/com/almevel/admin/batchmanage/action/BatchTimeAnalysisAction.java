/*
 * A REST controller under admin/batchTimeAnalysis that serves batch run-time analysis. Both
 * endpoints bind plain request parameters by name and pass them straight to
 * BatchTimeAnalysisService, which does all the querying. getTimeList compares the step run times
 * of one batch between a batch date and a comparison date. getTimeLine returns a single step's run
 * times across dates.
 */
package com.almevel.admin.batchmanage.action;

import com.almevel.admin.batchmanage.model.SysBatchLogAnalysisModel;
import com.almevel.admin.batchmanage.service.BatchTimeAnalysisService;
import com.almevel.common.base.BaseAction;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 批次耗时分析服务
 *
 */
@RestController
@Tag(name="BatchTimeAnalysisAction",description = "批次调度信息")
@RequestMapping("admin/batchTimeAnalysis")
public class BatchTimeAnalysisAction extends BaseAction{
    @Autowired
    private BatchTimeAnalysisService batchTimeAnalysisService;

    /**
     * 根据批次编号，日期，查询该批次下所有步骤ID，并查询出该步骤的执行时间。
     * 
     * @method getTimeList
     * @param batchid
     * @param curdate
     * @param comdate
     * @return
     */
    @RequestMapping(value = "getTimeList")
    @Operation(summary="根据批次，日期查询批次步骤执行时间",description = "",parameters = {@Parameter(name="batchid",description = "批次代码",required = true),
			@Parameter(name="curdate",description = "批次日期",required = true),
			@Parameter(name="comdate",description = "对比日期",required = true)})
    @ApiResponse(description = "批次步骤运行时间集合")
    public List<SysBatchLogAnalysisModel> getTimeList(String batchid, String curdate, String comdate,
                                                      HttpServletResponse response, HttpServletRequest request) {

        // The required flags above only document the API: binding leaves an absent parameter null
        // and passes it on. The dates travel as strings, so their format is whatever the service
        // expects.
        return batchTimeAnalysisService.getCurTimeList(batchid, curdate, comdate);
    }

    /**
     * 获取该步骤的执行时间
     * @param batchid
     * @param stepid
     * @param response
     * @return
     */
    @RequestMapping(value = "getTimeLine")
    @Operation(summary="根据步骤id查询该步骤的日期，执行时间",description = "参数batchid,stepid")
    @ApiResponse(description = "批次步骤执行时间")
    public Map<String, List> getTimeLine(String batchid, String stepid, HttpServletResponse response) {

        // The keys of the map and the contents of each list are set by the service; the raw List
        // type means their element type is not checked here.
        return batchTimeAnalysisService.getTimeLine(batchid, stepid);
    }

}
