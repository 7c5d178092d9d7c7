/*
 * Method annotation kept at run time with funcName, empty by default, and logMsg, which falls back
 * to a fixed message.
 */
package com.almevel.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 日志记录
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
@Inherited
public @interface SysLog {
	public String funcName() default "";

	public String logMsg() default "处理完成";
}
