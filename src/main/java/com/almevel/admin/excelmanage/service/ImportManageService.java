/*
 * Builds a temporary import table from a template's column definitions: initTmpTable assembles one
 * column-definition string and passes it with the table name to the mapper, optionally dropping
 * the table first.
 */
package com.almevel.admin.excelmanage.service;

import com.almevel.admin.excelmanage.mapper.ImportMapper;
import com.almevel.admin.excelmanage.model.ImportColumnConfigModel;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 导入管理：模板临时表
 */
@Service
public class ImportManageService {
	@Autowired
	private ImportMapper<ImportColumnConfigModel> importMapper;

	/**
	 * 按模板列定义建临时表。临时表按批次号、学期存放各次导入的数据，其余各列取列定义的
	 * 字段名、字段类型、字段长度（长度为0时不带长度）。
	 *
	 * @param tableName	临时表名
	 * @param columns	模板列定义
	 * @param flag		true时先删除已存在的同名表
	 */
	public void initTmpTable(String tableName, List<ImportColumnConfigModel> columns, boolean flag) {
		// Every table starts with the batch number and term columns; each template column appends
		// ', NAME TYPE', e.g. fieldname CODE, type VARCHAR, length 30 appends ', CODE
		// VARCHAR(30)'.
		StringBuilder msql = new StringBuilder("IMPORTSEQNUM VARCHAR(50), TERM VARCHAR(20)");
		// Null columns give a table with only the two fixed columns.
		if (columns != null) {
			for (ImportColumnConfigModel column : columns) {
				msql.append(", ").append(column.getFieldname()).append(" ").append(column.getFieldtype());
				// A length of 0 or less appends the type without parentheses.
				if (column.getFieldlength() > 0) {
					msql.append("(").append(column.getFieldlength()).append(")");
				}
			}
		}
		// Dropping runs before creating so an existing table of that name is replaced rather than
		// clashing with the new one.
		if (flag) {
			importMapper.dropTmpTable(tableName);
		}
		importMapper.createTmpTable(tableName, msql.toString());
	}
}
