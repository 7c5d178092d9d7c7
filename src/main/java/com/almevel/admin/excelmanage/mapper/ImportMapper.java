/*
 * Low-level import operations: checks that a table exists, with one query for DB2 and one for
 * Oracle; creating and dropping a named temporary table from SQL text; running an insert supplied
 * as raw SQL; and deleting SQL-config, record and error-info rows using a generic example object.
 */
package com.almevel.admin.excelmanage.mapper;

import com.almevel.admin.excelmanage.model.ImportColumnConfigModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ImportMapper<T> extends BaseMapper<T>{

	public int ifTableExistDB2(String tableName);
	
	public int ifTableExistOra(String tableName);

	public int dropTmpTable(@Param(value = "tablename") String tablename);
	
	public List<ImportColumnConfigModel> queryColumnList(String mtype);
	
	public void createTmpTable(@Param(value = "tablename") String tablename,@Param(value = "msql") String msql);
	
	public List<Map<String, Object>> querySqlConfig(String mtype);
	
	public void doInsert(@Param(value = "msql") String msql);
	
	public int deleteImpSqlConfig(Object example);
	public int deleteImpRecord(Object example);
	public int deleteImpErrorInfo(Object example);
	
	public String selectCheckTypeName(@Param(value = "str") String str);
}
