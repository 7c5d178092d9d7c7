/*
 * A REST controller under admin/batchlogmanage that backs the batch log query page. One endpoint
 * passes the posted filter object to BatchLogsManageService and returns a paged log table. Two
 * endpoints return the head offices the logged-in user may choose: one as a flat DictContent list,
 * the other converted into DictTree form. Both office endpoints make the same OrgManageService
 * call, built from the active user's head office code and the TOPORGTYPE parameter value, so they
 * differ only in the shape of the result.
 */
package com.almevel.admin.batchmanage.action;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.batchmanage.model.SysBatchLogsModel;
import com.almevel.admin.batchmanage.service.BatchLogsManageService;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.orgmanage.service.OrgManageService;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;
import com.almevel.common.util.TreeUtil;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 批次日志
 */
@RestController
@Tag(name="BatchGroupInfoAction",description = "批次日志")
@RequestMapping("admin/batchlogmanage")
public class BatchLogManageAction extends BaseAction {

	@Autowired
	private BatchLogsManageService batchLogsManageService;
	@Autowired
	private OrgManageService orgService;
	
    /**
	 * 展示数据
	 * @param log
	 * @return
	 */
	@PostMapping(value = "getDataList")
	@Operation(summary="查看批次日志列表",description = "参数对象中的批次发起日期batchDate、" +
			"批次法人行headOrgCode、步骤编号stepId、步骤名称stepName、批次编号batchId")
	@ApiResponse(description = "批次日志分页信息")
	public TableData<SysBatchLogsModel> getDataList(@RequestBody SysBatchLogsModel log, HttpServletResponse response) {
		// The body carries the filter fields named in the API description and is handed on
		// unchanged; filtering and paging are done by the service, and its TableData is returned
		// as-is.
		return batchLogsManageService.getSysBatchLogsList(log);

	}
	/**
	 * 查询法人行
	 * @param map
	 * @param response
	 * @return List<DictContent>
	 */
	@PostMapping(value = "selHeadOrgCode")
	@Operation(summary="查询法人行",description = "当前用户可查询法人行集合")
	@ApiResponse(description = "当前用户可查询法人行List<DictContent>集合")
	public List<DictContent> selHeadOrgCode(@RequestBody Map<String,String> map, HttpServletResponse response) {
		// The office list depends only on the active user's head office code and the TOPORGTYPE
		// value read through AdminUtil on each call, so the contents of the posted map do not
		// change the result.
		return orgService.selHeadOrgCode(ActiveUserService.readActiveUser().getHeadOfficeCode(), AdminUtil.queryParamValue("TOPORGTYPE"));
	}

	/**
	 * 查询法人行字典表
	 * @param map
	 * @param response
	 * @return List<DictTree>
	 */
	@PostMapping(value = "selHeadOrgCodeDict")
	@Operation(summary="查询法人行",description = "当前用户可查询法人行字典列表")
	@ApiResponse(description = "当前用户可查询法人行字典列表")
	public List<DictTree> selHeadOrgCodeDict(@RequestBody Map<String,String> map, HttpServletResponse response) {
		// Makes the same query as selHeadOrgCode and passes the result through TreeUtil.parseTree
		// to get DictTree nodes; keep both argument lists in step so the two endpoints offer the
		// same offices.
		return TreeUtil.parseTree(orgService.selHeadOrgCode(ActiveUserService.readActiveUser().getHeadOfficeCode(), AdminUtil.queryParamValue("TOPORGTYPE")));
	}
}
