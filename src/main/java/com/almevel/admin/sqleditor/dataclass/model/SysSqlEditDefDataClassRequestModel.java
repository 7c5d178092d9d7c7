/*
 * A request body pairing one data class code with an ordered list of field definitions for that
 * class.
 */
package com.almevel.admin.sqleditor.dataclass.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(title="数据分类字段List")
public class SysSqlEditDefDataClassRequestModel {
	@Schema(title="数据分类编码")
	private String dataclasscode;
	@Schema(title="数据分类字段List信息")
	private List<SysSqlEditDefDataClassFieldModel> list;
	public String getDataclasscode() {
		return dataclasscode;
	}
	public void setDataclasscode(String dataclasscode) {
		this.dataclasscode = dataclasscode;
	}
	public List<SysSqlEditDefDataClassFieldModel> getList() {
		return list;
	}
	public void setList(List<SysSqlEditDefDataClassFieldModel> list) {
		this.list = list;
	}
	
}
