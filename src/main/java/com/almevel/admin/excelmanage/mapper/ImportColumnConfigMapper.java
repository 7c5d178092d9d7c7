/*
 * Reads the column settings of a template and the rows held in a named temporary table. The table
 * name is passed in as a parameter, so the same methods work against any such table.
 */
package com.almevel.admin.excelmanage.mapper;

import com.almevel.admin.excelmanage.model.ImpmTypeConfigModel;
import com.almevel.admin.excelmanage.model.ImportColumnConfigModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ImportColumnConfigMapper<T> extends BaseMapper<T>{

	public ImpmTypeConfigModel queryImpmTypeConfigModel(@Param(value="mType")String mType);
	
	public List<ImportColumnConfigModel> queryColumnList(String mtype);
	
	/**
	 * Each result row comes back as a map keyed by column name, because the selected columns
	 * change with selectStr.
	 */
	public List<Map<String, Object>> queryDynamicData(@Param(value="selectStr")String selectStr,@Param(value="tmpTableName")String tmpTableName,
			@Param(value="term")String term,@Param(value="importSeqNum")String importSeqNum);
	
	public void deleteTmpTable(@Param(value="tmpTableName")String tmpTableName,@Param(value="importSeqNum")String importSeqNum);
	
	public void tmpTableIsExist(@Param(value="tmpTableName")String tmpTableName);

}
