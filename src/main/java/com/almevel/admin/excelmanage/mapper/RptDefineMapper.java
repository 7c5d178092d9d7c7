/*
 * Declares no methods of its own; all operations come from BaseMapper.
 */
package com.almevel.admin.excelmanage.mapper;

import com.almevel.common.base.BaseMapper;

public interface RptDefineMapper<T> extends BaseMapper<T>{

}
