/*
 * MyBatis mapper for editor definitions. It inherits generic operations from BaseMapper and adds
 * dictionary lookups, editor name lists and integer checks on editor code and name.
 */
package com.almevel.admin.sqleditor.config.mapper;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysSqlEditDefEditorMapper<T> extends BaseMapper<T> {

	public List<DictContent> getBranchDict();
	public List<DictContent> gettargetdataDict();
	public List<String> getEditorName(String editorname);
	public List<String> getEditorNameList(String editorname);
	public int validEditorCode(String editorcode);
	public int validEditorName(@Param("editorname")String editorname,@Param("editorcode")String editorcode);
}
