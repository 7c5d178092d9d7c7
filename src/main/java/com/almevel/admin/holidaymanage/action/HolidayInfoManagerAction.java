/*
 * Exposes the holiday calendar over HTTP under admin/holidaymanage, and every handler passes its
 * request parameters straight to HolidayManageService with no logic of its own. The endpoints let
 * a client check whether a year is populated, seed a year, read the holidays for the work date's
 * year and the next year, and mark chosen dates as holiday or workday. Results go back as small
 * maps keyed for the page, or as a bare boolean for the existence check.
 */
package com.almevel.admin.holidaymanage.action;

import com.almevel.admin.holidaymanage.service.HolidayManageService;
import com.almevel.common.base.BaseAction;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 节假日管理
 */
@Tag(name = "HolidayInfoManagerAction", description = "节假日管理")
@RestController
@RequestMapping("admin/holidaymanage")
public class HolidayInfoManagerAction extends BaseAction{

	@Autowired
    private HolidayManageService holidayManageService;
    
    private String path = "admin/holidaymanage/";
    
    @Operation(summary = "初始化", description = "初始化")
	@ApiResponse(description = "初始化")
    @RequestMapping("init")
	public Map<String, Object> init(HttpServletRequest request, HttpServletResponse response) {
		// The service's map is returned unchanged, with the keys holiday, workdate, minyear and
		// maxyear.
		return holidayManageService.findHoliday();
	}
    
    @Operation(summary = "修改节假日", description = "参数flag 0假日,1工作日,seldays 日期(以','分隔)", parameters={
    	@Parameter(name = "flag", description = "0假日,1工作日", required = true),
    	@Parameter(name = "seldays", description = "日期(以','分隔)", required = true)
    })
	@ApiResponse(description = "初始化一年数据")
    @RequestMapping("upFlag")
	public Map<String,Object> upFlag(HttpServletRequest request, HttpServletResponse response
			, @RequestParam("flag")String flag, @RequestParam("seldays")String seldays) {
		// seldays goes through as one comma-separated string, and count is the number the mapper
		// update reports.
		int count = holidayManageService.upFlag(flag, seldays);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("count", count);
		return map;
	}
    
    @Operation(summary = "初始化一年数据", description = "参数year", parameters={
    	@Parameter(name = "year", description = "年份", required = true)
    })
	@ApiResponse(description = "初始化一年数据")
    @RequestMapping("insert")
	public Map<String,Object> addNew(HttpServletRequest request, HttpServletResponse response
			, @RequestParam("year") String year) {
		// The service calls delete for the year before it re-inserts every date with weekend-based
		// flags, so seeding a year that is already populated starts again from those default
		// flags.
		List<String> list = holidayManageService.insert(year);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("holiday", list);
		return map;
	}
    
    @Operation(summary = "该年是否已初始化", description = "参数year", parameters={
    	@Parameter(name = "year", description = "年份", required = true)
    })
    @ApiResponse(description = "该年是否已初始化")
	@RequestMapping("isExist")
	public boolean isExist(HttpServletRequest request, HttpServletResponse response, @RequestParam("year") String year) {
		// This is true only when the year holds at least 365 rows, so a partly seeded year reports
		// false.
		return holidayManageService.isExist(year);
	}
}
