/*
 * Extends the base mapper with three methods: a count used to check mtype uniqueness before
 * saving, a dictionary lookup that takes no parameter, and a drop of a named table.
 */
package com.almevel.admin.excelmanage.mapper;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseMapper;

import org.apache.ibatis.annotations.Param;

public interface ImpmTypeConfigMapper<T> extends BaseMapper<T>{

	//保存前唯一校验
	public int  validmtype(@Param("mtype") String mtype);
	
	public DictContent getMType();
	
	public void dropTmpTable( @Param(value="tmpTable")String tmpTable);
}
