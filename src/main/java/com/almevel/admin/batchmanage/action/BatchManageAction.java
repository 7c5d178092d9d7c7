/*
 * A REST controller under admin/batchmanage for maintaining batch steps and the SQL that each step
 * runs. Every endpoint forwards to the single injected BatchManageService and adds no logic of its
 * own beyond shaping arguments or results. A typical editing flow loads the step tree, then opens
 * a step with getDetail or calls initAdd with a parent step id to get a prefilled child. It checks
 * the group code with isNotExist and posts the object to save. A step's SQL is read with
 * queryRunSql and written back with saveSql.
 */
package com.almevel.admin.batchmanage.action;

import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.admin.batchmanage.model.SysBatchRunSqlModel;
import com.almevel.admin.batchmanage.model.SysSqlSaveModel;
import com.almevel.admin.batchmanage.service.BatchManageService;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;
import com.almevel.common.util.TreeUtil;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 批次步骤信息
 */
@RestController
@Tag(name="BatchManageAction",description = "批次步骤信息")
@RequestMapping("admin/batchmanage")
public class BatchManageAction extends BaseAction {

	@Autowired
	private BatchManageService batchManageService;
	
	/**
	 * 查询批次的树形结构
	 * @param response
	 * @return
	 */
	@PostMapping(value = "getBatchTree")
	@Operation(summary="查询批次步骤树形结构",description = "查询批次步骤树形结构")
	@ApiResponse(description = "当前用户可查询法人行字典列表")
	public List<DictTree> getBatchTree(HttpServletResponse response){
		// The service returns flat rows, and TreeUtil.parseTree turns them into the DictTree list
		// that the tree view receives.
		return TreeUtil.parseTree(batchManageService.getBatchTree());
	}
	
	/**
	 * 查看批次步骤详细信息
	 * @param response
	 * @param batch
	 * @return
	 */
	@PostMapping(value = "getDetail")
	@Operation(summary="查看批次步骤详细信息",description = "参数对象需批次步骤编号stepId")
	@ApiResponse(description = "批次步骤对象")
	public SysBatchControlModel getDetail(HttpServletResponse response,@RequestBody SysBatchControlModel batch) {
		// Per the API description, only stepId needs to be filled in; the object is passed whole
		// and the lookup is left to queryOne.
		return batchManageService.queryOne(batch);
	}
    
	/**
	 * 初始化添加方法
	 * @param response
	 * @param stepId
	 * @return
	 */
	@RequestMapping(value = "initAdd/{stepId}")
	@Operation(summary="添加批次步骤初始化信息",description = "父级批次步骤编号stepId")
	@ApiResponse(description = "含子级步骤编号的批次步骤对象")
	public SysBatchControlModel initAdd(HttpServletResponse response, @PathVariable String stepId) {
		// This is mapped with @RequestMapping and no method, so any HTTP method reaches it, unlike
		// the POST-only endpoints here. The path id is the parent step, and the returned object
		// carries the child step number derived by the service.
		return batchManageService.initAdd(stepId);
	}
	
    /**
     * 删除方法
     * @param request
     * @param response
     * @param stepId
     */
    @PostMapping(value = "delete/{stepId}")
	@Operation(summary="删除批次步骤",description = "批次步骤编号stepId")
	public void delete(HttpServletRequest request,HttpServletResponse response,@PathVariable String stepId) {
		// Returns nothing; a failed delete shows up to the client only as an exception propagated
		// from the service.
		batchManageService.delete(stepId);
	}
    
    /**
     * 检查是否存在
     * @param request
     * @param response
     * @param batch
     */
    @PostMapping(value = "isNotExist")
	@Operation(summary="检查批次任务组代码是否尚未存在",description = "参数集合中每个对象中只需要batchgroupid")
	@ApiResponse(description = "true代表尚未存在，否则为提示信息")
	public String isNotExist(HttpServletRequest request,HttpServletResponse response,@RequestBody SysBatchControlModel batch) {
		// The result is a String, not a boolean: "true" means the code is still free, and anything
		// else is a message to display, so callers must compare the text with "true".
		return batchManageService.isNotExist(batch);
	}
    
    /** 保存功能 **/
	@PostMapping(value = "save")
	@Operation(summary="保存批次信息",description = "新增和修改时调用")
	public void save(@RequestBody SysBatchControlModel batch,HttpServletResponse response) {
		// Per its description, the same endpoint serves both add and edit, and saveBatch receives
		// the object without any check here.
		batchManageService.saveBatch(batch);
	}
	
	/**
	 * 查询执行sql内容
	 * @param response
	 * @param params
	 * @return
	 */
	@PostMapping(value = "queryRunSql")
	@Operation(summary="查询批次sql步骤信息",description = "参数为批次步骤编号stepId")
	@ApiResponse(description = "不分页的数据列表")
	public TableData queryRunSql(@RequestBody Map<String,String> params,HttpServletResponse response) {
		// Only the stepId key is read from the map; any other keys are ignored.
		SysBatchRunSqlModel run=new SysBatchRunSqlModel();
		run.setStepId(params.get("stepId"));
		// The service returns an unpaged list, and genTableData from BaseAction wraps it into the
		// TableData shape the grid expects.
		return genTableData(batchManageService.queryRunSql(run));
	}
	
	/**
	 *  保存sql步骤
	 * @param request
	 * @param model
	 * @param response
	 */
	@PostMapping(value = "saveSql")
	@Operation(summary="保存批次sql步骤信息",description = "参数为批次步骤编号stepId")
	public void saveSql(HttpServletRequest request,@RequestBody SysSqlSaveModel model,HttpServletResponse response) {
		// SysSqlSaveModel bundles the SQL list with its step id, and both are handed on so that
		// every entry in the list is saved under that one step.
		batchManageService.saveSql(model.getRunsqls(),model.getStepId());
	}
}
