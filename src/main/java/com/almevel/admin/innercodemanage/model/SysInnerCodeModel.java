/*
 * Carries one serial-number definition between the mapper and InnercodeManageService, along with
 * display-only fields. The service builds each id from the stored fields: fixedvalue and the date
 * formatted by autorule form the prefix, and syscurcode and syslength give the padded number.
 * clearrule and madate decide whether counting restarts. The old* fields hold values read before
 * an update, so the mapper's update statements receive both the old and the new value.
 */
package com.almevel.admin.innercodemanage.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 序号信息
 */
@Schema(title = "序号信息")
public class SysInnerCodeModel extends BasePageModel {
	@Schema(title = "序号代码")
	private String sysincode;
	@Schema(title = "序号名称")
	private String sysinname;
	/**
	 * Width of the numeric part: getNextId left-pads shorter numbers with zeros and keeps only the
	 * last syslength digits of longer ones.
	 */
	@Schema(title = "序号长度")
	private Integer syslength;
	/**
	 * For a consecutive code this is the last number issued, which getNextId advances; for a
	 * non-consecutive code it is the start value given to the database sequence when save creates
	 * it.
	 */
	@Schema(title = "序号值")
	private Long syscurcode;
	/**
	 * getNextId acts on "year", "month" and "day"; any other non-empty value never triggers a
	 * reset.
	 */
	@Schema(title = "清零周期")
	private String clearrule;
	/**
	 * Read through isTrue: true means numbers come from this row's syscurcode, otherwise from a
	 * database sequence.
	 */
	@Schema(title = "是否要求连续")
	private String consecutive;
	/**
	 * Date format appended after fixedvalue; a leading "sys_" is stripped and makes getNextId use
	 * the current system time instead of the work date.
	 */
	@Schema(title = "自动前缀")
	private String autorule;
	@Schema(title = "固定前缀")
	private String fixedvalue;
	/**
	 * Split on "-" and compared part by part with the current date in getNextId, so it must use
	 * the same dash-separated form DateUtil.dateToStr produces.
	 */
	@Schema(title = "初始化日期")
	private String madate;
	// 以下是显示用
	@Schema(title = "清零周期")
	private String clearrulename;
	@Schema(title = "自动前缀")
	private String autorulename;
	@Schema(title = "是否连续")
	private String consecutivename;
	@Schema(title = "原顺序号")
	private Long oldsyscurcode;
	@Schema(title = "原初始化日期")
	private String oldmadate;
	@Schema(title = "序号值")
	private String showsyscurcode;
	@Schema(title = "")
	private String upsyscurcode;

	public String getShowsyscurcode() {
		return showsyscurcode;
	}

	public void setShowsyscurcode(String showsyscurcode) {
		this.showsyscurcode = showsyscurcode;
	}

	public String getAutorule() {
		return autorule;
	}

	public void setAutorule(String autorule) {
		this.autorule = autorule;
	}

	public String getClearrule() {
		return clearrule;
	}

	public void setClearrule(String clearrule) {
		this.clearrule = clearrule;
	}

	public String getFixedvalue() {
		return fixedvalue;
	}

	public void setFixedvalue(String fixedvalue) {
		this.fixedvalue = fixedvalue;
	}

	public String getConsecutive() {
		return consecutive;
	}

	public void setConsecutive(String consecutive) {
		this.consecutive = consecutive;
	}

	public String getMadate() {
		return madate;
	}

	public void setMadate(String madate) {
		this.madate = madate;
	}

	public Long getSyscurcode() {
		return syscurcode;
	}

	public void setSyscurcode(Long syscurcode) {
		this.syscurcode = syscurcode;
	}

	public String getSysincode() {
		return sysincode;
	}

	public void setSysincode(String sysincode) {
		this.sysincode = sysincode;
	}

	public String getSysinname() {
		return sysinname;
	}

	public void setSysinname(String sysinname) {
		this.sysinname = sysinname;
	}

	public Integer getSyslength() {
		return syslength;
	}

	public void setSyslength(Integer syslength) {
		this.syslength = syslength;
	}

	public String getClearrulename() {
		return clearrulename;
	}

	public void setClearrulename(String clearrulename) {
		this.clearrulename = clearrulename;
	}

	public String getAutorulename() {
		return autorulename;
	}

	public void setAutorulename(String autorulename) {
		this.autorulename = autorulename;
	}

	public String getConsecutivename() {
		return consecutivename;
	}

	public void setConsecutivename(String consecutivename) {
		this.consecutivename = consecutivename;
	}

	public Long getOldsyscurcode() {
		return oldsyscurcode;
	}

	public void setOldsyscurcode(Long oldsyscurcode) {
		this.oldsyscurcode = oldsyscurcode;
	}

	public String getOldmadate() {
		return oldmadate;
	}

	public void setOldmadate(String oldmadate) {
		this.oldmadate = oldmadate;
	}

	public String getUpsyscurcode() {
		return upsyscurcode;
	}

	public void setUpsyscurcode(String upsyscurcode) {
		this.upsyscurcode = upsyscurcode;
	}
}
