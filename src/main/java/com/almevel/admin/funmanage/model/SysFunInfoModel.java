/*
 * Carries one menu together with its organisation codes and buttons, so that a single save call in
 * FunInfoManageService can rewrite the menu row, its organisation links and its buttons together.
 */
package com.almevel.admin.funmanage.model;

import com.almevel.common.base.BaseModel;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(title = "菜单信息")
public class SysFunInfoModel extends BaseModel {

	@Schema(title = "菜单编码")
	private String funccode;

	@Schema(title = "原来的编码")
	private String oldfunccode;

	@Schema(title = "菜单名称")
	private String funcname;

	/**
	 * When a menu is inserted, save also calls updateParentcodeForNoLeaf with this code.
	 */
	@Schema(title = "父菜单编码")
	private String parentcode;

	@Schema(title = "排序号")
	private Integer orderno;

	@Schema(title = "是否叶子")
	private String leaf;

	@Schema(title = " 链接")
	private String url;

	@Schema(title = "备注")
	private String remark;

	@Schema(title = "层级")
	private Integer levelcode;

	@Schema(title = "父节点名称")
	private String parentname;

	/**
	 * A primitive int, so it reads 0 when never set, unlike the Integer fields, which stay null.
	 */
	@Schema(title = "每个节点对应的子节点数")
	private int num;

	@Schema(title = "最低机构级别")
	private String orgtype;

	/**
	 * Read only by save, where it becomes the menu's full set of organisation links; an empty list
	 * and a null list both end with no links.
	 */
	@Schema(title = "机构列表")
	private List<String> orgcodeList;

	/**
	 * updateButtons replaces the menu's buttons with these and gives each role a row for every
	 * button with authflag "0"; null ends with no buttons.
	 */
	@Schema(title = "按钮列表")
	private List<SysFunButtonInfoModel> buttonList;

	public List<String> getOrgcodeList() {
		return orgcodeList;
	}

	public void setOrgcodeList(List<String> orgcodeList) {
		this.orgcodeList = orgcodeList;
	}

	public List<SysFunButtonInfoModel> getButtonList() {
		return buttonList;
	}

	public void setButtonList(List<SysFunButtonInfoModel> buttonList) {
		this.buttonList = buttonList;
	}

	public String getParentname() {
		return parentname;
	}

	public void setParentname(String parentname) {
		this.parentname = parentname;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getFunccode() {
		return funccode;
	}

	public void setFunccode(String funccode) {
		this.funccode = funccode;
	}

	public String getFuncname() {
		return funcname;
	}

	public void setFuncname(String funcname) {
		this.funcname = funcname;
	}

	public String getParentcode() {
		return parentcode;
	}

	public void setParentcode(String parentcode) {
		this.parentcode = parentcode;
	}

	public String getLeaf() {
		return leaf;
	}

	public void setLeaf(String leaf) {
		this.leaf = leaf;
	}

	public String getOldfunccode() {
		return oldfunccode;
	}

	public void setOldfunccode(String oldfunccode) {
		this.oldfunccode = oldfunccode;
	}

	public Integer getLevelcode() {
		return levelcode;
	}

	public void setLevelcode(Integer levelcode) {
		this.levelcode = levelcode;
	}

	public Integer getOrderno() {
		return orderno;
	}

	public void setOrderno(Integer orderno) {
		this.orderno = orderno;
	}

	public String getOrgtype() {
		return orgtype;
	}

	public void setOrgtype(String orgtype) {
		this.orgtype = orgtype;
	}
}
