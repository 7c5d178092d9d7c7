/*
 * Adds inserts that take a whole list of import error records at once to the base mapper, with a
 * separate variant for MySQL.
 */
package com.almevel.admin.excelmanage.mapper;

import com.almevel.common.base.BaseMapper;

import java.util.List;

public interface ImpErrorInfoMapper<T> extends BaseMapper<T>{

	public void insertList(List<T> errorInfolist);

	public void insertListForMysql(List<T> errorInfolist); // 针对mysql数据库增加批量插入方法
}
