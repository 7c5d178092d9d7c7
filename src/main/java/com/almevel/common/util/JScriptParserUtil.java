/*
 * Runs JavaScript snippets through javax.script. toParse wraps the text as the body of a function,
 * evaluates that definition, invokes it and returns the result, and checkvalue turns such a result
 * into a numeric string. main lists the available engines and times fresh engines against a reused
 * one.
 */
package com.almevel.common.util;

import com.almevel.common.exception.ServiceException;

import java.util.Date;
import java.util.List;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

/**
 * JS表达式解析
 *
 */
public class JScriptParserUtil {

	/**
	 * 使用指定的脚本引擎执行js公式，可复用引擎以免多次初始化浪费系统资源
	 */
	public static Object toParse(ScriptEngine engine, String jsstr) {
		// As a function body, the snippet must use return to produce a value; each call redefines
		// jsfun in the engine's scope, replacing the previous definition.
		String jsFormula = "function jsfun(){" + jsstr + "}";
		try {
			engine.eval(jsFormula);
			Invocable invoke = (Invocable) engine;
			return invoke.invokeFunction("jsfun");
		} catch (Exception e) {
			throw new ServiceException("js公式解析错误：" + jsstr, e);
		}
	}
	
	/**
	 * 每次新建脚本引擎执行js公式
	 */
	public static Object toParse(String jsstr) {
		// Builds a new engine on every call; getEngineByName gives null when no engine is
		// registered under that name, and toParse then fails with ServiceException.
		ScriptEngine engine=new ScriptEngineManager().getEngineByName("JavaScript");
		return toParse(engine,jsstr);
	}

	public static String checkvalue(Object o) {
		if (o == null || o.toString().trim().equals("")) {
			return "";
		} else {
			// Non-numeric text throws NumberFormatException; a result of 3 gives "3.0", and NaN or
			// Infinity give an empty string.
			Double d = Double.valueOf(o.toString());
			if (d.isNaN() || d.isInfinite()) {
				return "";
			}
			return d.toString();
		}
	}

	public static void main(String[] args) {
		ScriptEngineManager manager = new ScriptEngineManager();
		List<ScriptEngineFactory> factoryList=manager.getEngineFactories();
		for(ScriptEngineFactory factory:factoryList){
			System.out.println(factory.getEngineName());
			System.out.println(factory.getEngineVersion());
			System.out.println(factory.getLanguageName());
			System.out.println(factory.getLanguageVersion());
			System.out.println(factory.getExtensions());
			System.out.println(factory.getMimeTypes());
			System.out.println(factory.getNames());
			System.out.println("===========end===========");
		}
		
		
		// 性能测试：比较每次新建引擎与复用引擎的耗时
		String jsStr = "return ((15<18||15>60)&&(15!=null)&&(('1110020030'=='1110020030'&&'20'!='16')||'1110020030'=='1110020060'||'1110020030'=='1110020070'||'1110020030'=='1110020100'))||((15+80>65)&&(15!=null||80!=null)&&('1110020030'=='1110020030'&&'20'=='16'));";
		ScriptEngine engine=new ScriptEngineManager().getEngineByName("JavaScript");
		System.out.println(Thread.currentThread().getName() + " start at " + DateUtil.dateTimeToStr(new Date()));
		// The first loop builds a new engine for each run and the second reuses one, and the
		// timestamps printed between them compare the two.
		for (long i = 0; i < 10000; i++) {
			toParse(jsStr);
		}
		System.out.println(Thread.currentThread().getName() + " finish at " + DateUtil.dateTimeToStr(new Date()));
		for (long i = 0; i < 10000; i++) {
			toParse(engine,jsStr);
		}
		System.out.println(Thread.currentThread().getName() + " finish at " + DateUtil.dateTimeToStr(new Date()));
		System.out.println(Thread.currentThread().getName() + " finish at " + DateUtil.dateTimeToStr(new Date()));
	}
}
