/*
 * Mapper for editor variables, adding a name-usage lookup whose strings the service joins.
 */
package com.almevel.admin.sqleditor.variable.mapper;

import com.almevel.common.base.BaseMapper;

import java.util.List;

public interface SysSqleditDefVariableMapper<T> extends BaseMapper<T> {

    List<String> queryNameUsedInfo(String varName);
}
