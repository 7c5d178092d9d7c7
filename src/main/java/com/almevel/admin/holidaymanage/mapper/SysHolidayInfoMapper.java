package com.almevel.admin.holidaymanage.mapper;

import com.almevel.admin.holidaymanage.model.SysHolidayInfoModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

/**
 * 工作日与节假日表
 */
public interface SysHolidayInfoMapper<T> extends BaseMapper<T>{

	/**
	 * 查询一年数据数量
	 */
	public int countYear(String year);
	
	/**
	 * 查询指定时间范围内的节假日
	 */
	public List<String> findHoliday(SysHolidayInfoModel bean);
	
	/**
	 * 调整工作日
	 */
	public int upFlag(SysHolidayInfoModel bean);
	
	/**
	 * 计算两个日期之间的工作日天数
	 */
	public int calWorkdayDays(SysHolidayInfoModel bean);
	
	/**
	 * 计算两个日期之间的工作日序号
	 */
	public int calWorkdayNum(SysHolidayInfoModel bean);
	
	/**
	 * 计算指定日期指定工作日之后的工作日，非mysql用
	 */
	public String addWorkday(SysHolidayInfoModel bean);
	
	/**
	 * 计算指定日期指定工作日之后的工作日，mysql用
	 */
	public String addWorkdayMysql(SysHolidayInfoModel bean);
	
}
