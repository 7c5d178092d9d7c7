/*
 * One row linking an editor code to a source data class code, with seqnum for ordering and the
 * class name held alongside.
 */
package com.almevel.admin.sqleditor.config.model;

import io.swagger.v3.oas.annotations.media.Schema;

//源数据分类配置
@Schema(title="源数据分类信息")
public class SysSqlEditDefSourceModel {
	@Schema(title="编辑器编码")
	private String editorcode;
	@Schema(title="数据分类编码")
	private  String dataclasscode;
	/**
	 * As a primitive int it reads 0 when never set, never null.
	 */
	@Schema(title="排序序号")
	private  int    seqnum;
	/**
	 * Carries no schema annotation, unlike the three fields above.
	 */
	private String dataclassname;
	public String getEditorcode() {
		return editorcode;
	}
	public void setEditorcode(String editorcode) {
		this.editorcode = editorcode;
	}
	public String getDataclasscode() {
		return dataclasscode;
	}
	public void setDataclasscode(String dataclasscode) {
		this.dataclasscode = dataclasscode;
	}
	public int getSeqnum() {
		return seqnum;
	}
	public void setSeqnum(int seqnum) {
		this.seqnum = seqnum;
	}
	public String getDataclassname() {
		return dataclassname;
	}
	public void setDataclassname(String dataclassname) {
		this.dataclassname = dataclassname;
	}
	
}
