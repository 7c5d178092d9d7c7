/*
 * MyBatis mapper for an editor's target field rows. On top of BaseMapper it adds queries that
 * return SysSqlEditDefTargetModel lists by editor code, by data class code or by probe model, plus
 * a per-field delete.
 */
package com.almevel.admin.sqleditor.config.mapper;

import com.almevel.admin.sqleditor.config.model.SysSqlEditDefTargetModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysSqlEditDefTargetMapper<T> extends BaseMapper<T> {
	public List<SysSqlEditDefTargetModel> getDefTargetList(SysSqlEditDefTargetModel sysSqlEditDefTargetModel);
	public List<SysSqlEditDefTargetModel> queryShowMessage(@Param("editorcode")String editorcode);
	public List<SysSqlEditDefTargetModel> getChangeDefTargetList(SysSqlEditDefTargetModel sysSqlEditDefTargetModel);
	public List<SysSqlEditDefTargetModel> queryTargetFieldcodeList(@Param("targetdataclasscode")String targetdataclasscode);
	public int deleteFieldcode(@Param("fieldcode")String fieldcode,@Param("editorcode")String editorcode);
	public List<String> queryconfigmodeList(String editorcode);
	public List<SysSqlEditDefTargetModel> queryEditDefInfo(String editorcode);
}
