/*
 * Lets an admin run free-form SQL and browse the log of past runs. doSQL takes the statement from
 * the request body and the account of the active user taken from the request, and passes both to
 * the service, which executes and logs. getDataList pages through stored log rows. The two other
 * endpoints only forward to view pages under the shared path prefix.
 */
package com.almevel.admin.sqllogmanage.action;

import com.almevel.admin.sqllogmanage.model.SysSQLlogModel;
import com.almevel.admin.sqllogmanage.service.SQLlogManageService;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@Tag(name = "SQLlogManageAction", description = "数据处理")
@RestController
@RequestMapping("admin/sqllogmanage")
public class SQLlogManageAction extends BaseAction{

	@Autowired
	private SQLlogManageService sqlLogManageService;
	/**
	 * Prefix joined with view names, so "doSQL" forwards to admin/sqllogmanage/doSQL.
	 */
	private String path="admin/sqllogmanage/";

	@RequestMapping("initDoSQL")
	public ModelAndView initDoSQL(){
		
		// Passes null as the model, so the view gets no data from here.
		return forward(path+"doSQL", null);
	}
	
	/**
	 * @Description:执行数据库操作
	 */
	@Operation(summary="执行数据库操作", description="参数")
	@RequestMapping("doSQL")
	public Map<String ,Object> doSQL(HttpServletResponse response, @RequestBody SysSQLlogModel sqllog,HttpServletRequest request){
		// The account read from the active session user is stored as the executor in the log row
		// the service writes.
		return sqlLogManageService.doSQL(sqllog,ActiveUserService.readActiveUser(request).getAccount());
	}
	
	 /**
	 * @Description:查看数据库操作日志
	 */
	@Operation(summary="查看数据库操作日志", description="参数")
	@ApiResponse(description="数据库操作日志")
	@RequestMapping("getDataList")
	public TableData<SysSQLlogModel> getDataList(HttpServletResponse response,@RequestBody SysSQLlogModel sqllog){
		// The body acts as the log filter and paging holder for the inherited queryPage.
		return sqlLogManageService.queryPage(sqllog);
	}
	
	@RequestMapping("logList")
	public ModelAndView logList(){
		return forward(path+"SysSQLlog",null);
	}
}
