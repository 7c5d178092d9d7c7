/*
 * Mapper for SQL run logs, adding an insert of one log row.
 */
package com.almevel.admin.sqllogmanage.mapper;

import com.almevel.admin.sqllogmanage.model.SysSQLlogModel;
import com.almevel.common.base.BaseMapper;

public interface SysSQLlogMapper<T> extends BaseMapper<T> {

	void add(SysSQLlogModel sqllog);
}
