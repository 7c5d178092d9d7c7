/*
 * Declares nothing beyond BaseMapper; every operation on this type is inherited.
 */
package com.almevel.admin.excelmanage.mapper;

import com.almevel.common.base.BaseMapper;

public interface ImpSqlConfigMapper<T> extends BaseMapper<T>{

}
