/*
 * Carries one dictionary entry row plus fields that only a maintenance page fills, and inherits
 * paging from BasePageModel. Each entry belongs to a nounitem, has a value and a display name, and
 * links upward through nounsuper, with nounlevel and nounorder giving its depth and position.
 * SysNounMapper.queryRootDicByNounitem returns this type, and
 * SysNounOrgMapper.updateSysnounOrgNounvalue takes it as its parameter.
 */
package com.almevel.admin.nounmanage.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 字典参数表Model
 * 
 */
@Schema(title = "字典信息")
public class SysNounModel extends BasePageModel {

	@Schema(title = "上级编号")
	private String nounsuper;

	/**
	 * A boxed Integer, so an unset level stays null rather than 0, which would mean the top level.
	 */
	@Schema(title = "从0开始递增，限制树形结构显示层数时使用")
	private Integer nounlevel;

	/**
	 * Also boxed; null means no order was given.
	 */
	@Schema(title = "排序号")
	private Integer nounorder;

	/**
	 * This field and readonly, orgflag and nounrelation hold code strings, not booleans.
	 */
	@Schema(title = "是否显示")
	private String nounvalidity;

	@Schema(title = "参数名称")
	private String nounname;

	/**
	 * Per their schema titles, DictContent.id carries this value and DictContent.text carries
	 * nounname.
	 */
	@Schema(title = "参数值")
	private String nounvalue;

	@Schema(title = "备注")
	private String nounremarks;

	@Schema(title = "是否只读")
	private String readonly;

	/**
	 * Groups entries into one dictionary; SysNounMapper.queryRootDicByNounitem finds the root
	 * entry by this code alone.
	 */
	@Schema(title = "参数代码")
	private String nounitem;

	@Schema(title = "参数除取值外的其他属性，扩展用")
	private String nounprop;

	@Schema(title = "业务字典NOUNMODULE，维护列表查询使用，如通用、开发平台、工作流引擎等")
	private String nounmodule;

	// 以下为页面支持字段
	@Schema(title = "操作列内容")
	private String operstr;

	@Schema(title = "上级节点名称")
	private String supername;

	/**
	 * Kept beside nounvalue so that both the old and the new value travel in one object.
	 */
	@Schema(title = "修改前的值")
	private String oldvalue;

	@Schema(title = "所属模块名称")
	private String modulename;

	@Schema(title = "对应关系 1-----一对多 0-----一对一  是否允许定义下级节点 ")
	private String nounrelation;

	@Schema(title = "是否允许机构设置")
	private String orgflag;

	public String getNounrelation() {
		return nounrelation;
	}

	public void setNounrelation(String nounrelation) {
		this.nounrelation = nounrelation;
	}

	public String getOrgflag() {
		return orgflag;
	}

	public void setOrgflag(String orgflag) {
		this.orgflag = orgflag;
	}

	public Integer getNounlevel() {
		return nounlevel;
	}

	public void setNounlevel(Integer nounlevel) {
		this.nounlevel = nounlevel;
	}

	public String getNounname() {
		return nounname;
	}

	public void setNounname(String nounname) {
		this.nounname = nounname;
	}

	public String getNounsuper() {
		return nounsuper;
	}

	public void setNounsuper(String nounsuper) {
		this.nounsuper = nounsuper;
	}

	public String getNounvalue() {
		return nounvalue;
	}

	public void setNounvalue(String nounvalue) {
		this.nounvalue = nounvalue;
	}

	public String getNounremarks() {
		return nounremarks;
	}

	public void setNounremarks(String nounremarks) {
		this.nounremarks = nounremarks;
	}

	public String getOperstr() {
		return operstr;
	}

	public void setOperstr(String operstr) {
		this.operstr = operstr;
	}

	public Integer getNounorder() {
		return nounorder;
	}

	public void setNounorder(Integer nounorder) {
		this.nounorder = nounorder;
	}

	public String getNounvalidity() {
		return nounvalidity;
	}

	public void setNounvalidity(String nounvalidity) {
		this.nounvalidity = nounvalidity;
	}

	public String getSupername() {
		return supername;
	}

	public void setSupername(String supername) {
		this.supername = supername;
	}

	public String getNounitem() {
		return nounitem;
	}

	public void setNounitem(String nounitem) {
		this.nounitem = nounitem;
	}

	public String getReadonly() {
		return readonly;
	}

	public void setReadonly(String readonly) {
		this.readonly = readonly;
	}

	public String getNounprop() {
		return nounprop;
	}

	public void setNounprop(String nounprop) {
		this.nounprop = nounprop;
	}

	public String getNounmodule() {
		return nounmodule;
	}

	public void setNounmodule(String nounmodule) {
		this.nounmodule = nounmodule;
	}

	public String getOldvalue() {
		return oldvalue;
	}

	public void setOldvalue(String oldvalue) {
		this.oldvalue = oldvalue;
	}

	public String getModulename() {
		return modulename;
	}

	public void setModulename(String modulename) {
		this.modulename = modulename;
	}

}
