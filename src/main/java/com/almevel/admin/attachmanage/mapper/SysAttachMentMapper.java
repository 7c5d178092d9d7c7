/*
 * Database mapper that AttachManageService uses to read and write attachment rows.
 */
package com.almevel.admin.attachmanage.mapper;

import com.almevel.common.base.BaseMapper;

public interface SysAttachMentMapper<T> extends BaseMapper<T>  {
	
}
