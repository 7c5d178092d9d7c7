/*
 * Keeps a day-by-day calendar in which each date carries the flag "1" for a workday or "0" for a
 * non-workday, and answers calendar questions by handing SysHolidayInfoModel query objects to the
 * mapper. insert seeds a year, flagging weekends "0" and all other days "1". upFlag then adjusts
 * chosen dates, and the read methods query the table back. Dates travel as strings.
 */
package com.almevel.admin.holidaymanage.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.holidaymanage.mapper.SysHolidayInfoMapper;
import com.almevel.admin.holidaymanage.model.SysHolidayInfoModel;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HolidayManageService extends BaseService<SysHolidayInfoModel> {
	
	@Autowired
	private SysHolidayInfoMapper<SysHolidayInfoModel> sysHolidayInfoMapper;

	@Override
	public SysHolidayInfoMapper<SysHolidayInfoModel> getMapper() {
		return sysHolidayInfoMapper;
	}

	/**
	 * 是否已初始化
	 */
	public boolean isExist(String year) {
		// A common year seeds 365 rows and a leap year seeds 366, so either one passes while an
		// interrupted seed does not.
		return getMapper().countYear(year) >= 365;
	}

	/**
	 * 查询当前年及下一年的节假日
	 */
	public Map<String, Object> findHoliday(){
		Date begindate = DateUtil.curYearBegin(AdminUtil.queryWorkDate());
		Date enddate = DateUtil.curYearEnd(DateUtil.calYear(begindate, 1));
		SysHolidayInfoModel sysholidaymodel = new SysHolidayInfoModel();
		sysholidaymodel.setBegindate(DateUtil.dateToStr(begindate));
		sysholidaymodel.setEnddate(DateUtil.dateToStr(enddate));
		List<String> list = getMapper().findHoliday(sysholidaymodel);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("holiday", list);
		map.put("workdate", AdminUtil.queryWorkDate());
		map.put("minyear", DateUtil.getYearStr(begindate));
		map.put("maxyear", DateUtil.getYearStr(enddate));
		return map;
	}
	
	/**
	 * 初始化一年
	 */
	public List<String> insert(String year){
		getMapper().delete(year);
		// Pattern "E" yields the weekday name in the Chinese locale, whatever the default locale,
		// so the weekend test below matches its names.
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	    format.applyPattern("E");
	    String flag = "1";
		SysHolidayInfoModel holiday = new SysHolidayInfoModel();
		// enddate is the start of the next year and the loop tests before(enddate), so the year's
		// last day is inserted and the next year's first day is not.
		Date begdate = DateUtil.strToDate(year + "-01-01");
		Date enddate = DateUtil.nextYear(begdate);
		String week = "";
		// Each of the seven passes starts from one of the year's first seven days and steps
		// forward by seven. The first pass inserts days 1, 8, 15 and so on, and the second inserts
		// days 2, 9, 16, which gives every date one row.
		for(int i = 0 ; i < 7 ; i++){
			week = format.format(begdate);
			// The weekday is tested once per pass, so the whole stride shares one flag, and both
			// the long and the short Chinese names are accepted.
			if(week.equals("星期六") || week.equals("星期日") || week.equals("周日") || week.equals("周六")){
				flag = "0";
			}else{
				flag = "1";
			}
			Date date = begdate; 
			while(date.before(enddate)){
				holiday.setYdate(DateUtil.dateToStr(date));
				holiday.setFlag(flag);
				getMapper().insert(holiday);
				date = DateUtil.calDay(date, 7);
			}
			begdate = DateUtil.nextDay(begdate);
		}
		// Reads the holidays back over findHoliday's range and fails with a BusinessException when
		// fewer than 104 are found, which is 52 weekends of two days.
		List<String> list = (List<String>) findHoliday().get("holiday");
		if(list.size() < 104)
			throw new BusinessException("初始化" + year + "年数据异常！");
		return list;
	}
	
	/**
	 * 调整工作日
	 */
	public int upFlag(String flag, String selday) {
		SysHolidayInfoModel sysholidaymodel = new SysHolidayInfoModel();
		sysholidaymodel.setFlag(flag);
		// Each adjustment records the acting account and the current work date along with the new
		// flag.
		sysholidaymodel.setOperator(ActiveUserService.readActiveUser().getAccount());
		sysholidaymodel.setExedate(AdminUtil.queryWorkDateStr());
		sysholidaymodel.setYdate(selday);
		return getMapper().upFlag(sysholidaymodel);
	}
	
	/**
	 * 计算两个日期之间的工作日天数
	 */
	public int calWorkdayDays(String begindate, String enddate) {
		// The dates are compared as strings, which orders them correctly only for zero-padded
		// fixed-width formats, and equal dates pass.
		if(begindate.compareTo(enddate) > 0)
			throw new ServiceException("计算工作日天数方法使用错误，开始日期不能晚于结束日期");
		SysHolidayInfoModel sysholidaymodel = new SysHolidayInfoModel();
		sysholidaymodel.setBegindate(begindate);
		sysholidaymodel.setEnddate(enddate);
		return getMapper().calWorkdayDays(sysholidaymodel);
	}
	
	/**
	 * 计算两个日期之间的工作日序号
	 */
	public int calWorkdayNum(String begindate, String enddate) {
		if(begindate.compareTo(enddate) > 0)
			throw new ServiceException("计算工作日序号方法使用错误，开始日期不能晚于结束日期");
		SysHolidayInfoModel sysholidaymodel = new SysHolidayInfoModel();
		sysholidaymodel.setBegindate(begindate);
		sysholidaymodel.setEnddate(enddate);
		return getMapper().calWorkdayNum(sysholidaymodel);
	}
	
	/**
	 * 计算指定日期指定工作日之后的工作日
	 */
	public String addWorkday(String begindate, int days) {
		String day = null;
		// Zero or negative day counts are rejected before any query runs.
		if(days <= 0)
			throw new ServiceException("计算工作日期方法使用错误，必须使用正整数作为天数");
		SysHolidayInfoModel sysholidaymodel = new SysHolidayInfoModel();
		sysholidaymodel.setBegindate(begindate);
		sysholidaymodel.setDays(days);
		// Only the exact lowercase value mysql selects the MySQL query, and any other value, null
		// included, uses the generic one.
		if("mysql".equals(SystemUtil.getDbType())){
			day = getMapper().addWorkdayMysql(sysholidaymodel);
		}else{
			day = getMapper().addWorkday(sysholidaymodel);
		}
		return day;
	}
	
	/**
	 * 是否是工作日
	 */
	public boolean isWorkday(String ydate) {
		// Any flag other than "1", including "0", counts as a non-workday.
		return getMapper().queryOne(ydate).getFlag().equals("1");
	}
	
}
