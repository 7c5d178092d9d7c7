package com.almevel.admin.messgsendmanage.mapper;

import com.almevel.common.base.BaseMapper;

/**
 * 消息配置MAPPER
 */
public interface SysMessConfigMapper<T> extends BaseMapper<T> {

}
