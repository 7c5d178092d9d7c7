/*
 * Holiday calendar record that also carries query and calculation parameters: ydate and flag
 * describe a day, while begindate, enddate and days bound a search or a workday count, so one
 * object serves as both row and condition.
 */
package com.almevel.admin.holidaymanage.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 工作日与节假日表Model，每行是一个日历日
 */
@Schema(title = "工作日与节假日")
public class SysHolidayInfoModel extends BasePageModel {

	/**
	 * 日期，yyyy-MM-dd；调整工作日时为逗号分隔的多个日期
	 */
	@Schema(title = "日期")
	private String ydate;

	/**
	 * 0节假日，1工作日
	 */
	@Schema(title = "节假日标志")
	private String flag;

	@Schema(title = "操作人")
	private String operator;

	@Schema(title = "操作日期")
	private String exedate;

	/**
	 * 查询、计算用的开始日期
	 */
	@Schema(title = "开始日期")
	private String begindate;

	/**
	 * 查询、计算用的结束日期
	 */
	@Schema(title = "结束日期")
	private String enddate;

	/**
	 * 计算工作日用的天数
	 */
	@Schema(title = "天数")
	private int days;

	public String getYdate() {
		return ydate;
	}

	/**
	 * May hold one date or a comma-separated list, so code splitting it must handle both forms.
	 */
	public void setYdate(String ydate) {
		this.ydate = ydate;
	}

	public String getFlag() {
		return flag;
	}

	/**
	 * The flag is stored as given; nothing here checks it is 0 or 1.
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getExedate() {
		return exedate;
	}

	public void setExedate(String exedate) {
		this.exedate = exedate;
	}

	public String getBegindate() {
		return begindate;
	}

	public void setBegindate(String begindate) {
		this.begindate = begindate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	/**
	 * Primitive int, so an unset day count reads as 0.
	 */
	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

}
