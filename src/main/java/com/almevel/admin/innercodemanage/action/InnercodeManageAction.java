/*
 * Serves inner code records under admin/innercodemanage, where the class-level mapping restricts
 * every endpoint to POST. Each handler binds its JSON body to SysInnerCodeModel, or to a list of
 * them for deletion, and delegates to InnercodeManageService. The controller only reshapes results
 * slightly, for the detail view and for the next-code string.
 */
package com.almevel.admin.innercodemanage.action;

import com.almevel.admin.innercodemanage.model.SysInnerCodeModel;
import com.almevel.admin.innercodemanage.service.InnercodeManageService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 序号管理类
 */
@Tag(name = "InnercodeManageAction", description = "序号管理")
@RestController
@RequestMapping(value = "admin/innercodemanage", method = RequestMethod.POST)
public class InnercodeManageAction extends BaseAction {

	@Autowired
	private InnercodeManageService innercodeManageService;

	@Operation(summary = "查看序号列表", description = "参数： sysincode、sysinname")
	@ApiResponse(description = "序号列表")
	@RequestMapping("getDataList")
	public TableData<SysInnerCodeModel> getDataList(HttpServletResponse response, HttpServletRequest request,
			@RequestBody SysInnerCodeModel inner) {
		// Filter and paging values come from the request body, and the service's TableData is
		// returned as it is.
		return innercodeManageService.queryPage(inner);
	}

	@Operation(summary = "保存序号信息")
	@RequestMapping("save")
	public void save(HttpServletResponse response, HttpServletRequest request, @RequestBody SysInnerCodeModel inner) {
		innercodeManageService.save(inner);
		// The success message is written only after save returns without throwing.
		sendSuccessMessage(response);
	}

	@Operation(summary = "编号是否已存在", description = "参数： sysincode")
	@ApiResponse(description = "true代表尚未存在，否则为提示信息")
	@RequestMapping("isNotExist")
	public String isNotExist(HttpServletRequest request, HttpServletResponse response,@RequestBody SysInnerCodeModel inner) {
		// The answer is a string rather than a boolean, so callers compare it with the text the
		// service returns.
		return innercodeManageService.isNotExist(inner);
	}
	
	@Operation(summary = "删除序号", description = "参数： sysincode")
	@RequestMapping("delete")
	public void delete(HttpServletRequest request,HttpServletResponse response,@RequestBody List<SysInnerCodeModel> beanList) {
		// The list becomes an Object array for the service, and unlike save, no success message is
		// written.
		innercodeManageService.delete(beanList.toArray());
	}

	@Operation(summary = "查看序号详细信息", description = "参数： sysincode")
	@ApiResponse(description = "序号详细信息")
	@RequestMapping("getDetail")
	public SysInnerCodeModel getDetail(HttpServletRequest request, HttpServletResponse response,@RequestBody SysInnerCodeModel inner) {
		SysInnerCodeModel codemodel=innercodeManageService.queryOne(inner);
		// upsyscurcode gets the text form of syscurcode only when a record was found and that
		// value is set, and a missing record comes back as null.
		if(codemodel!=null&&codemodel.getSyscurcode()!=null){
			codemodel.setUpsyscurcode(codemodel.getSyscurcode().toString());
		}
		return codemodel;
	}

	@Operation(summary = "查询序列类型的下一个序号", description = "参数： sysincode")
	@ApiResponse(description = "序列类型的下一个序号")
	@RequestMapping("queryCode")
	public String queryCode(HttpServletResponse response,@RequestBody SysInnerCodeModel inner) {
		// Only sysincode from the body is used, and the result is returned in its string form.
		return innercodeManageService.getSequencenumber(inner.getSysincode()).toString();
	}

}
