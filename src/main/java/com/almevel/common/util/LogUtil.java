package com.almevel.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志工具类，提供公共的静态logger对象<br>
 * 
 */
public class LogUtil {
	/**
	 * 在各自的类中使用时，日志输出信息所在类即为此类
	 */
	public static final Logger logger = LoggerFactory.getLogger(LogUtil.class);
}
