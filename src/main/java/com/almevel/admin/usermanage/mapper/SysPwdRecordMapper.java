/*
 * Generic mapper plus a string-list lookup and a delete that returns an affected-row count.
 */
package com.almevel.admin.usermanage.mapper;

import com.almevel.common.base.BaseMapper;

import java.util.List;

public interface SysPwdRecordMapper<T> extends BaseMapper<T> {

	List<String> selectlastrecord(Object bean);

	int deleteLastRecord(Object obj);
}
