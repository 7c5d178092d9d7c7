package com.almevel.admin.syslogs.mapper;

import com.almevel.common.base.BaseMapper;

/**
 * 系统日志 mapper，日志行通过 insert 写入
 */
public interface SysLogMapper<T> extends BaseMapper<T> {

}
