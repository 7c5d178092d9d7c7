/*
 * Adds no operations of its own; every method comes from BaseMapper<T>.
 */
package com.almevel.admin.nounmanage.mapper;

import com.almevel.common.base.BaseMapper;

public interface SysUserParamMapper<T> extends BaseMapper<T> {

}
