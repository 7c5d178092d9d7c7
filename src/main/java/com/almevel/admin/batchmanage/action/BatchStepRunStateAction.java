/*
 * A REST controller under admin/batchstepRunState for watching and steering batch runs. Two list
 * endpoints share BatchStepRunStateService.queryBatchState and differ only in the isState flag
 * they set before the query: "1" for the state list and "2" for the run operation list. A log
 * endpoint returns paged step logs built by the service. Two endpoints take a list of steps and
 * pass it on for a rerun or a skip.
 */
package com.almevel.admin.batchmanage.action;

import com.almevel.admin.batchmanage.model.SysBatchStepRunStateModel;
import com.almevel.admin.batchmanage.service.BatchDispatchService;
import com.almevel.admin.batchmanage.service.BatchStepRunStateService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 批次调度信息
 */
@RestController
@Tag(name="BatchStepRunStateAction",description = "批次调度信息")
@RequestMapping("admin/batchstepRunState")
public class BatchStepRunStateAction extends BaseAction{
    /**
     * 展示批次列表服务
     */
    @Autowired
    private BatchStepRunStateService batchStepRunStateService;
    /**
     * 批次步骤调度方法
     */
    @Autowired
    private BatchDispatchService batchDispatchService;

    /**
     * 批次列表信息
     * @param sysBatchStepRunStateModel 参数对象为查询条件参数
     * @param response
     * @return TableData对象
     */
    @PostMapping(value="queryBatchState")
    @Operation(summary="查询批次状态",description = "参数对象为查询条件参数")
    @ApiResponse(description = "TableData对象")
    public TableData queryBatchState(@RequestBody SysBatchStepRunStateModel sysBatchStepRunStateModel, HttpServletResponse response) {
        // The flag overwrites any isState value the client sent, so the endpoint alone decides
        // which list the query produces.
        sysBatchStepRunStateModel.setIsState("1");
        return genTableData(batchStepRunStateService.queryBatchState(sysBatchStepRunStateModel));
    }

    /**
     *运行批次信息
     * @param sysBatchStepRunStateModel 参数对象为查询条件参数
     * @param response
     * @return TableData对象
     */
    @PostMapping(value="queryBatchOperationRun")
    @Operation(summary="查询批次状态",description = "参数对象为查询条件参数")
    @ApiResponse(description = "TableData对象")
    public TableData queryBatchOperationRun(@RequestBody SysBatchStepRunStateModel sysBatchStepRunStateModel, HttpServletResponse response) {
        // This is the same query with the flag set to "2"; the two lists are told apart only by
        // which endpoint was called.
        sysBatchStepRunStateModel.setIsState("2");
        return genTableData(batchStepRunStateService.queryBatchState(sysBatchStepRunStateModel));
    }

    /**
	 * 展示批次日志
	 * @param batchStepRunStateModel
	 * @return
	 */
	@RequestMapping(value = "getDataList")
	@Operation(summary="查询批次状态",description = "参数对象为查询条件参数")
	@ApiResponse(description = "批次日志")
	public TableData<SysBatchStepRunStateModel> getDataList(SysBatchStepRunStateModel batchStepRunStateModel, HttpServletResponse response) {
		// There is no @RequestBody here, so the model is bound from request parameters rather than
		// JSON, and any HTTP method is accepted. The service returns a finished TableData rather
		// than a list wrapped here.
		return batchStepRunStateService.getSysBatchLogsList(batchStepRunStateModel);
	}

    /**
     * 批次重跑
     * @param list
     * @param response
     */
    @RequestMapping(value="setReStart")
    @Operation(summary="批次重跑",description = "批次步骤状态集合,每个集合对象需要stepId")
    public void batchReStart(@RequestBody List<SysBatchStepRunStateModel> list,HttpServletResponse response){
        // Each entry only needs stepId; the whole list goes to the service in one call without any
        // check here, so an empty list is passed on as well.
        batchStepRunStateService.setReStart(list);
    }

    /**
     * 批次跳过
     * @param list
     * @param response
     */
    @RequestMapping(value="setSkip")
    @Operation(summary="批次跳过",description = "批次步骤状态集合,每个集合对象需要stepId")
    public void batchSkip(@RequestBody List<SysBatchStepRunStateModel> list,HttpServletResponse response){
        // Takes the same list shape as setReStart and hands it to setSkip in one call.
        batchStepRunStateService.setSkip(list);
    }
}
