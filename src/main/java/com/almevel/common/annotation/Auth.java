/*
 * Method annotation kept at run time with three flags, verifyLogin, verifyURL and verifyBUT, each
 * true by default, so a bare @Auth leaves all three set.
 */
package com.almevel.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限校验
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
@Inherited
public @interface Auth {
	public boolean verifyLogin() default true;
	public boolean verifyURL() default true;
	public boolean verifyBUT() default true;
}
