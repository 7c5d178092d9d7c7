/*
 * Editor definition header that also extends BasePageModel, so one object acts as list filter,
 * page request and detail result. Besides its stored columns it carries derived data: source data
 * class codes and names filled in by getDetail, nested target and source models, and a listinfo
 * list of target rows. The accessors are plain, and the list getters hand out the held list
 * itself, so a caller that modifies it changes this model.
 */
package com.almevel.admin.sqleditor.config.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

//编辑器定义
@Schema(title="编辑器信息")
public class SysSqlEditDefEditorModel extends BasePageModel {
	@Schema(title="编辑器编码")
	private String editorcode;
	@Schema(title="编辑器名称")
	private String editorname;
	@Schema(title="编辑器类型")
	private String editortype;	
	@Schema(title="是否多分支")
	private String wonmultibranch;	
	@Schema(title="分支字典")
	private String branchdic;	
	@Schema(title="目标数据分类编码")
	private String targetdataclasscode;	
	@Schema(title="备注")
	private String memo;
	private String tabname;
	/**
	 * Single nested target and source rows, kept separate from the listinfo list below.
	 */
	private SysSqlEditDefTargetModel sysSqlEditDefTargetModel;
	private SysSqlEditDefSourceModel sysSqlEditDefSourceModel;
	/**
	 * Starts as an empty list, so serialisation yields [] rather than null when nothing sets it;
	 * getDetail replaces it with the codes queried for the editor.
	 */
	private List<String> datasource=new ArrayList<>();
	/**
	 * Also starts empty. getDetail replaces it only when at least one source code was found, so an
	 * editor without sources keeps an empty or queryOne-provided list.
	 */
	private List<String> datasourcename =new ArrayList<>();
	private String editortypename;
	/**
	 * Unlike the two lists above, it has no initial value and stays null until set.
	 */
	private List<SysSqlEditDefTargetModel> listinfo;
	public String getEditorcode() {
		return editorcode;
	}
	public void setEditorcode(String editorcode) {
		this.editorcode = editorcode;
	}
	public String getEditorname() {
		return editorname;
	}
	public void setEditorname(String editorname) {
		this.editorname = editorname;
	}
	public String getEditortype() {
		return editortype;
	}
	public void setEditortype(String editortype) {
		this.editortype = editortype;
	}
	public String getWonmultibranch() {
		return wonmultibranch;
	}
	public void setWonmultibranch(String wonmultibranch) {
		this.wonmultibranch = wonmultibranch;
	}
	public String getBranchdic() {
		return branchdic;
	}
	public void setBranchdic(String branchdic) {
		this.branchdic = branchdic;
	}
	public String getTargetdataclasscode() {
		return targetdataclasscode;
	}
	public void setTargetdataclasscode(String targetdataclasscode) {
		this.targetdataclasscode = targetdataclasscode;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getEditortypename() {
		return editortypename;
	}
	public List<SysSqlEditDefTargetModel> getListinfo() {
		return listinfo;
	}
	public void setListinfo(List<SysSqlEditDefTargetModel> listinfo) {
		this.listinfo = listinfo;
	}
	public void setEditortypename(String editortypename) {
		this.editortypename = editortypename;
	}
	public SysSqlEditDefTargetModel getSysSqlEditDefTargetModel() {
		return sysSqlEditDefTargetModel;
	}
	public void setSysSqlEditDefTargetModel(SysSqlEditDefTargetModel sysSqlEditDefTargetModel) {
		this.sysSqlEditDefTargetModel = sysSqlEditDefTargetModel;
	}
	public SysSqlEditDefSourceModel getSysSqlEditDefSourceModel() {
		return sysSqlEditDefSourceModel;
	}
	public void setSysSqlEditDefSourceModel(SysSqlEditDefSourceModel sysSqlEditDefSourceModel) {
		this.sysSqlEditDefSourceModel = sysSqlEditDefSourceModel;
	}
	public List<String> getDatasource() {
		return datasource;
	}
	public void setDatasource(List<String> datasource) {
		this.datasource = datasource;
	}
	public String getTabname() {
		return tabname;
	}
	public void setTabname(String tabname) {
		this.tabname = tabname;
	}
	public List<String> getDatasourcename() {
		return datasourcename;
	}
	public void setDatasourcename(List<String> datasourcename) {
		this.datasourcename = datasourcename;
	}
}
