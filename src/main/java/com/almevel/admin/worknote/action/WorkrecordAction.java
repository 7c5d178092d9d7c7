/*
 * Serves the work-note pages and JSON endpoints under admin/worknote. Page handlers build a fresh
 * context map and forward to a view under path, while data handlers bind a SysWorkNoteModel from
 * the body or an id parameter and pass it to WorkRecordService. Before querying, saving or
 * listing, handlers fill the model's org and user from the session's ActiveUser rather than from
 * the request body. Results leave either as return values or through sendData and
 * sendSuccessMessage on the response.
 */
package com.almevel.admin.worknote.action;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.worknote.model.SysWorkNoteModel;
import com.almevel.admin.worknote.service.WorkRecordService;
import com.almevel.common.annotation.Auth;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;
import com.almevel.common.util.StringUtil;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@Tag(name = "WorkrecordAction", description = "工作笔记")
@RestController
@RequestMapping("admin/worknote")
public class WorkrecordAction extends BaseAction {

	/**
	 * Runs the note queries, inserts and deletes; every data endpoint below delegates to it.
	 */
	@Autowired
	private WorkRecordService workRecordService;
	/**
	 * View prefix for every forward call; a view name is this plus a suffix, e.g. "admin/worknote"
	 * + "/worknoteMain".
	 */
	String path = "admin/worknote";

	@Auth(verifyURL = false)
	@RequestMapping("/init")
	public ModelAndView init(HttpServletRequest request, HttpServletResponse response) {
		// The main page and noteList share the same context, built by userContext.
		return forward(path + "/worknoteMain", userContext(request));
	}

	// 每次请求各自的视图数据：当前机构、工作日期、账号
	private Map<String, Object> userContext(HttpServletRequest request) {
		// The controller bean is shared across requests, so view data goes into a fresh local map
		// and never into a field.
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("orgcode", ActiveUserService.readActiveUser(request).getCurOrgCode());
		context.put("workdate", AdminUtil.queryWorkDateStr());
		context.put("userId", ActiveUserService.readActiveUser(request).getAccount());
		return context;
	}

	@Auth(verifyURL = false)
	@RequestMapping("/add")
	public ModelAndView add(HttpServletRequest request) {
		SysWorkNoteModel workNoteModel = new SysWorkNoteModel();
		workNoteModel.setRgstOrg(ActiveUserService.readActiveUser(request).getCurOrgCode());
		workNoteModel.setUserId(ActiveUserService.readActiveUser(request).getAccount());
		// The note id is allocated before anything is stored and travels in the view model under
		// WorkNoteModel, with operType add telling the shared worknoteSerivce view which mode to
		// show.
		workNoteModel.setNoteId(AdminUtil.getNextId("WORKNOTE"));
		Map<String, Object> context = new HashMap<String, Object>();// 每次请求各自的视图数据
		context.put("workdate", AdminUtil.queryWorkDateStr());
		context.put("WorkNoteModel", workNoteModel);
		context.put("operType", "add");
		return forward(path + "/worknoteSerivce", context);
	}

	@Auth(verifyURL = false)
	@RequestMapping("noteList")
	// 工作笔记信息维护的查看功能
	public ModelAndView noteList(HttpServletRequest request) {
		return forward(path + "/worknoteList", userContext(request));
	}

	@Operation(summary = "工作笔记信息维护的保存功能", description = "保存")
	@Auth(verifyURL = false)
	@RequestMapping("/save")
	public void workRecordSave(@RequestBody SysWorkNoteModel workNoteModel, HttpServletResponse response,
			HttpServletRequest request) {
		// Org and user are overwritten from the session after binding, so values sent in the body
		// for these two fields are ignored.
		workNoteModel.setRgstOrg(ActiveUserService.readActiveUser(request).getCurOrgCode());
		workNoteModel.setUserId(ActiveUserService.readActiveUser(request).getAccount());
		workRecordService.insertWork(workNoteModel);
	}

	@Auth(verifyURL = false)
	@RequestMapping("getmainNote")
	// 主界面的信息维护的包含查询列表
	public void getMainNote(@RequestBody SysWorkNoteModel workNoteModel, HttpServletResponse response,
			HttpServletRequest request) throws UnsupportedEncodingException {
		// Only a non-empty memo is decoded; for example a%20b+c becomes "a b c", and a broken
		// escape such as %zz makes URLDecoder throw IllegalArgumentException.
		if (StringUtil.isNotEmpty(workNoteModel.getContentMemo())) {
			workNoteModel.setContentMemo(URLDecoder.decode(workNoteModel.getContentMemo(), "utf-8"));
		}
		workNoteModel.setRgstOrg(ActiveUserService.readActiveUser(request).getCurOrgCode());
		workNoteModel.setUserId(ActiveUserService.readActiveUser(request).getAccount());
		// The result is written to the response with sendData rather than returned, unlike
		// getNoteList.
		sendData(response, workRecordService.getMainNote(workNoteModel));
	}

	@Operation(summary = "获取工作笔记列表", description = "参数查询条件")
	@ApiResponse(description = "工作笔记列表")
	@Auth(verifyURL = false)
	@RequestMapping("/getnoteList")
	// 工作笔记信息维护的包含查询列表
	public TableData<SysWorkNoteModel> getNoteList(@RequestBody SysWorkNoteModel workNoteModel,
			HttpServletResponse response, HttpServletRequest request) {
		workNoteModel.setRgstOrg(ActiveUserService.readActiveUser(request).getCurOrgCode());
		workNoteModel.setUserId(ActiveUserService.readActiveUser(request).getAccount());
		return workRecordService.SubStringQueryPage(workNoteModel);
	}

	@Auth(verifyURL = false)
	@RequestMapping("checkNote")
	// 工作笔记信息维护的查看功能
	public ModelAndView checkNote(String id, String value) {
		// Both parameters go to the view untouched; value becomes operType, so the same
		// worknoteSerivce view used by add can switch mode.
		Map<String, Object> context = new HashMap<>();
		context.put("operType", value);
		context.put("checkNoteId", id);
		return forward(path + "/worknoteSerivce", context);
	}

	@Operation(summary = "修改查看", description = "参数id", parameters = {
			@Parameter(name = "id", description = "主键", required = true) })
	@ApiResponse(description = "工作笔记")
	@Auth(verifyURL = false)
	@RequestMapping("getNote")
	public SysWorkNoteModel getNote(@RequestParam("id") String id, HttpServletResponse response,
			HttpServletRequest request) {
		SysWorkNoteModel workNoteModel = new SysWorkNoteModel();
		// A non-empty id loads the stored note for the caller's org and account; a null or empty
		// id instead returns a fresh unsaved note with a new id and the current work date, without
		// calling the service.
		if (id != null && !id.isEmpty()) {
			workNoteModel.setRgstOrg(ActiveUserService.readActiveUser(request).getCurOrgCode());
			workNoteModel.setUserId(ActiveUserService.readActiveUser(request).getAccount());
			workNoteModel.setNoteId(id);
		} else {
			workNoteModel.setRgstOrg(ActiveUserService.readActiveUser(request).getCurOrgCode());
			workNoteModel.setUserId(ActiveUserService.readActiveUser(request).getAccount());
			workNoteModel.setNoteId(AdminUtil.getNextId("WORKNOTE"));
			workNoteModel.setRgstDate(AdminUtil.queryWorkDateStr());
			return workNoteModel;// 新笔记尚未保存
		}
		return workRecordService.getNote(workNoteModel);
	}

	@Operation(summary = "删除笔记", description = "参数 id", parameters = {
			@Parameter(name = "id", description = "主键", required = true) })
	@Auth(verifyURL = false)
	@RequestMapping("deleteNote")
	public List<SysWorkNoteModel> deleteNote(@RequestParam("id") String id, HttpServletRequest request,
			HttpServletResponse response) {
		SysWorkNoteModel workNoteModel = new SysWorkNoteModel();
		workNoteModel.setNoteId(id);
		// Deletion runs with only noteId set; org and user are filled in afterwards, solely for
		// the refreshed getMainNote list returned to the caller.
		workRecordService.deleteNote(workNoteModel);
		workNoteModel.setRgstOrg(ActiveUserService.readActiveUser(request).getCurOrgCode());
		workNoteModel.setUserId(ActiveUserService.readActiveUser(request).getAccount());
		// 返回刷新后的主页工作笔记列表
		return workRecordService.getMainNote(workNoteModel);
	}

	@Auth(verifyURL = false)
	@RequestMapping("delete")
	// 工作笔记信息维护的删除功能
	public void delete(@RequestBody List<SysWorkNoteModel> listworkNoteModel, HttpServletResponse response) {
		// Each element is deleted in its own service call; an empty list deletes nothing but still
		// sends success, and an exception stops the loop so no success message is sent.
		for (SysWorkNoteModel workNoteModel : listworkNoteModel) {
			workRecordService.deleteNote(workNoteModel);
		}
		sendSuccessMessage(response);// 删除成功后发送成功信息
	}

}
