package com.almevel.common.util;

import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;

import java.util.Map;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

/**
 * 表达式解析助手，与业务无关的表达式解析求值<br>
 * 使用第三方库jexl实现<br>
 * 
 * <pre>
 * 使用方法：
 * 	1、构造方式调用
 * 		ExpAnalUtil exp = new ExpAnalUtil([表达式], [包含解析数据的map]);
 * 	2、先创建对象，后指定数据
 * 		ExpAnalUtil exp = new ExpAnalUtil([表达式]);
 * 		exp.analyse([包含解析数据的map]);
 * 	3、先指定数据，后指定表达式
 * 		ExpAnalUtil exp = new ExpAnalUtil([包含解析数据的map]);
 * 		exp.analyse([表达式]);
 * </pre>
 *
 */
public class ExpAnalUtil {
	/** 最终解析使用的JexlEngine对象 */
	private static final JexlEngine jexl = new JexlBuilder().cache(512).strict(true).silent(false).create();
	/** 实际参与解析的jexl表达式对象 */
	private JexlExpression exp = null;
	/** 实际参与解析的jexl环境对象 */
	private JexlContext context = null;

	/**
	 * 创建一个空的表达式解析器对象，该方法需要后续补充表达式与数据
	 */
	public ExpAnalUtil() {
	}

	/**
	 * 创建一个表达式解析器对象，可进行多次求值<br>
	 * 如果后续指定表达式，请使用analyse方法<br>
	 * 如果不能后续指定表达式，请忽略
	 * 
	 * @param expression
	 *            字符串形式的表达式
	 */
	public ExpAnalUtil(String expression) {
		this.exp = createExpression(expression);
	}

	/**
	 * 创建一个表达式解析器对象，可进行多次求值<br>
	 * 如果后续指定数据，请使用analyse方法<br>
	 * 如果不能后续指定数据，请忽略
	 * 
	 * @param dataMap
	 *            包含解析数据的对象，用于传递变量与值
	 */
	public ExpAnalUtil(Map<String, ?> dataMap) {
		contextInit(dataMap);
	}

	/**
	 * 创建一个解析器对象，可进行多次求值，在创建时绑定数据与表达式
	 * 
	 * @param expression
	 *            字符串形式的表达式
	 * @param dataMap
	 *            包含解析数据的对象，用于传递变量与值
	 */
	public ExpAnalUtil(String expression, Map<String, ?> dataMap) {
		this.exp = createExpression(expression);
		contextInit(dataMap);
	}

	/**
	 * 表达式解析，需满足以下条件：<br>
	 * <li>非空校验</li> <li>调用此方法前已设置好表达式</li> <li>调用此方法前已设置好传递的数据</li>
	 * <br>
	 * 
	 * @return 使用指定的值对表达式解析并求值
	 * @exception ServiceException
	 *                非法调用方法时返回
	 * @exception ServiceException
	 *                解析表达式失败时返回
	 */
	public Object analyse() {
		dataCheck();
		try {
			return this.exp.evaluate(this.context);
		} catch (Exception e) {
			throw new ServiceException("表达式【" + this.exp.getSourceText() + "】解析失败，请检查是否引用了未定义的变量，详细原因为【" + e.getMessage() + "】", e);
		}
	}

	/**
	 * 表达式解析，基于已有的数据解析指定的表达式
	 * 
	 * @param expression
	 *            jexl表达式
	 * @return 使用指定的值对表达式解析并求值
	 * @exception ServiceException
	 *                非法调用方法时抛出
	 * @exception ServiceException
	 *                解析表达式失败时抛出
	 */
	public Object analyse(String expression) {
		if (expression == null) {
			throw new ServiceException("调用方式错误，待解析表达式为空");
		}
		this.exp = createExpression(expression);
		return analyse();
	}

	/**
	 * 表达式解析，基于创建对象时已设置好的表达式解析dataMap
	 * 
	 * @param dataMap
	 *            待解析表达式使用的值
	 * @return 使用指定的值对表达式解析并求值
	 * @exception ServiceException
	 *                仅调用方式错误时抛出
	 * @exception ServiceException
	 *                仅解析表达式失败时抛出
	 */
	public Object analyse(Map<String, ?> dataMap) {
		contextInit(dataMap);
		return analyse();
	}

	/**
	 * 根据字符串形式的jexl表达式生成JexlExpression对象
	 * 
	 * @param expression
	 *            字符串形式的jexl表达式
	 * @return jexl表达式对象
	 */
	private JexlExpression createExpression(String expression) {
		if (StringUtil.isEmpty(expression)) {
			throw new BusinessException("待解析表达式不能为空！");
		}
		try {
			return jexl.createExpression(expression);
		} catch (JexlException e) {
			throw new ServiceException("表达式【" + expression + "】解析失败，请检查是否有语法错误，详细原因为【" + e.getMessage() + "】", e);
		}
	}

	/**
	 * 非空检测
	 * 
	 * @exception ServiceException
	 *                当表达式或数据为空时抛出
	 */
	private void dataCheck() {
		if (this.exp == null) {
			throw new ServiceException("调用方式错误，未设置待解析表达式");
		}
		if (this.context == null) {
			throw new ServiceException("调用方式错误，未设置待解析表达式");
		}
	}

	/**
	 * 初始化Jexl环境对象
	 * 
	 * @param dataMap
	 *            包含解析数据的对象，用于传递变量与值
	 */
	private void contextInit(Map<String, ?> dataMap) {
		this.context = new MapContext();
		for (Map.Entry<String, ?> entry : dataMap.entrySet()) {
			this.context.set(entry.getKey(), entry.getValue());
		}
	}

}
