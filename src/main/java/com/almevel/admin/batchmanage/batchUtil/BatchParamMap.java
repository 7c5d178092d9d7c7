/*
 * Holds batch run parameters for each org in thread-safe nested maps that are created lazily;
 * readers and writers share the inner map itself.
 */
package com.almevel.admin.batchmanage.batchUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 按法人行保存的批次运行参数，如 workDate、headOrgCode 及sql查询步骤得到的结果。
 * 监控线程与步骤线程共用同一对象，参数值允许为空。
 */
public class BatchParamMap {

	private final Map<String, Map<String, String>> orgParamMap = Collections
			.synchronizedMap(new HashMap<String, Map<String, String>>());

	/**
	 * 取法人行的参数map，不存在时新建；返回的map即保存的map，对它的修改对后续步骤可见
	 */
	public Map<String, String> getMap(String headOrgCode) {
		// computeIfAbsent on the synchronized wrapper runs under its lock, so two threads asking
		// for a new org get the same inner map.
		return orgParamMap.computeIfAbsent(headOrgCode,
				k -> Collections.synchronizedMap(new HashMap<String, String>()));
	}

	public void put(String headOrgCode, String key, String value) {
		getMap(headOrgCode).put(key, value);
	}

	public String get(String headOrgCode, String key) {
		// Reading an unknown org creates an empty map for it as a side effect.
		return getMap(headOrgCode).get(key);
	}
}
