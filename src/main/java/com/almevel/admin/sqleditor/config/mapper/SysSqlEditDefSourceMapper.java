/*
 * MyBatis mapper for an editor's source data classes, returning codes by editor code and names for
 * a list of codes.
 */
package com.almevel.admin.sqleditor.config.mapper;

import com.almevel.common.base.BaseMapper;

import java.util.List;

public interface SysSqlEditDefSourceMapper<T> extends BaseMapper<T>  {
	public List<String> getDataClassCode(String editorcode);
	public List<String> getDataClassName(List<String> dataclasscodes);
}
