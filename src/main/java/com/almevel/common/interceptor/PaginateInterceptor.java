/*
 * MyBatis plugin that intercepts StatementHandler.prepare to add paging to selected queries. It
 * pages only statements whose id matches the pageSqlId regex set in setProperties. Paging data
 * comes from a BasePageModel parameter, or from a Pager stored under "pager" in a Map parameter.
 * When the known total is zero, it runs a separate count query and stores the result back into
 * that model or Pager. It then rewrites the bound SQL with an Oracle, DB2 or MySQL page clause
 * before the original prepare runs.
 */
package com.almevel.common.interceptor;

import com.almevel.common.base.BasePageModel;
import com.almevel.common.domain.EnumDbType;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.Pager;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.DefaultReflectorFactory;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.factory.DefaultObjectFactory;
import org.apache.ibatis.reflection.factory.ObjectFactory;
import org.apache.ibatis.reflection.wrapper.DefaultObjectWrapperFactory;
import org.apache.ibatis.reflection.wrapper.ObjectWrapperFactory;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Intercepts({ @Signature(type = StatementHandler.class, method = "prepare", args = { Connection.class , Integer.class}
) })
public class PaginateInterceptor implements Interceptor {
	private static final Logger logger = LoggerFactory.getLogger(PaginateInterceptor.class);

	private static final ObjectFactory DEFAULT_OBJECT_FACTORY = new DefaultObjectFactory();
	private static final ObjectWrapperFactory DEFAULT_OBJECT_WRAPPER_FACTORY = new DefaultObjectWrapperFactory();
	
	// Resolved lazily from SystemUtil.getDbType and kept; it must name an EnumDbType constant, or
	// valueOf throws IllegalArgumentException.
	private String dialect;
	// Regex matched against the whole statement id with String.matches.
	private String pageSqlId;

	// Wraps the query as a subquery, binds the same parameter mappings, and runs it on a
	// connection borrowed from the configured DataSource. It returns 0 when there is no row and
	// wraps any SQLException in ServiceException.
	private int getCount(String sql, MappedStatement mappedStatement, Object parameter, BoundSql boundSql) {
		int totalCount = 0;

		String countSql = "select count(0) from (" + sql + ") t";

		Connection connection = null;
		PreparedStatement countStmt = null;
		ResultSet rs = null;

		try {
			logger.debug("auto count query:" + countSql);
			connection = mappedStatement.getConfiguration().getEnvironment().getDataSource().getConnection();

			countStmt = connection.prepareStatement(countSql);
			// Reusing the original parameter mappings works because the subquery keeps every "?"
			// placeholder in the same order.
			BoundSql countBS = new BoundSql(mappedStatement.getConfiguration(), countSql, boundSql.getParameterMappings(), parameter);

			ParameterHandler parameterHandler = new DefaultParameterHandler(mappedStatement, parameter, countBS);
			parameterHandler.setParameters(countStmt);

			rs = countStmt.executeQuery();

			if (rs.next())
				totalCount = rs.getInt(1);
		} catch (SQLException e) {
			throw new ServiceException("查询分页记录数异常", e);
		} finally {
			// Each close has its own try, so one failure is only logged and the later resources
			// still close.
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
				logger.error("关闭结果集异常！", e);
			}

			try {
				if (countStmt != null)
					countStmt.close();
			} catch (SQLException e) {
				logger.error("关闭语句句柄异常！", e);
			}

			try {
				if (connection != null && !connection.isClosed())
					connection.close();
			} catch (SQLException e) {
				logger.error("关闭数据库连接异常！", e);
			}
		}

		return totalCount;
	}

	private String buildPageSql(String sql, Pager page) {
		if (StringUtil.isEmpty(dialect)) {
			this.dialect = SystemUtil.getDbType();
		}
		// A null Pager or a pageTail of 0 or less leaves the SQL unpaged.
		if (page == null || page.getPageTail()<=0) {
			return sql;
		} else {
			StringBuilder pageSql = new StringBuilder();
			
			switch (EnumDbType.valueOf(dialect)) {
			case oracle:
				pageSql = buildPageSqlForOracle(sql, page);
				break;
			case db2:
				pageSql = buildPageSqlForDb2(sql, page);
				break;
			case mysql:
				pageSql = buildPageSqlForMysql(sql, page);
				break;
			// Other EnumDbType constants run unpaged.
			default:
				pageSql.append(sql);
				break;
			}
			return pageSql.toString();
		}
	}

	private StringBuilder buildPageSqlForMysql(String sql, Pager page) {
		StringBuilder pageSql = new StringBuilder(100);

		// With offset 20 and size 10 this appends " limit 20,10", which returns rows 21 to 30.
		pageSql.append(sql).append(" limit " + page.getPageOffset()+","+page.getPageSize());

		return pageSql;
	}

	private StringBuilder buildPageSqlForOracle(String sql, Pager page) {
		StringBuilder pageSql = new StringBuilder(100);
		
		// ROWNUM is fixed in the inner select, so the outer filter can take a range: offset 20 and
		// tail 30 keep row_id 21 to 30.
		pageSql.append("select * from ( select temp.*, rownum row_id from ( ").append(sql)
				.append(" ) temp) where row_id <= ").append(page.getPageTail()).append(" and row_id > ").append(page.getPageOffset());
		
		return pageSql;
	}

	private StringBuilder buildPageSqlForDb2(String sql, Pager page) {
		StringBuilder pageSql = new StringBuilder(100);
		
		// Rows are numbered with rownumber() over(); the first pageOffset rows are skipped and the
		// next pageSize rows are returned.
		pageSql.append("select * from ( select temp.*, rownumber() over() as row_id from ( ").append(sql)
				.append(" ) temp) where row_id > ").append(page.getPageOffset()).append(" fetch first ").append(page.getPageSize()).append(" rows only");
		
		return pageSql;
	}

	private void statementHandlerIntercept(StatementHandler statementHandler){
		// Follows proxy "h" and plugin "target" fields to reach the handler that exposes
		// delegate.mappedStatement and delegate.boundSql, as MyBatis's RoutingStatementHandler
		// does.
		MetaObject metaStatementHandler = MetaObject.forObject(statementHandler, DEFAULT_OBJECT_FACTORY, DEFAULT_OBJECT_WRAPPER_FACTORY, new DefaultReflectorFactory());
		// 分离代理对象链
        while (metaStatementHandler.hasGetter("h")) {
            Object wrapped = metaStatementHandler.getValue("h");
            metaStatementHandler = MetaObject.forObject(wrapped, DEFAULT_OBJECT_FACTORY, DEFAULT_OBJECT_WRAPPER_FACTORY, new DefaultReflectorFactory());
        }
        // 分离最后一个代理对象的目标类
        while (metaStatementHandler.hasGetter("target")) {
            Object target = metaStatementHandler.getValue("target");
            metaStatementHandler = MetaObject.forObject(target, DEFAULT_OBJECT_FACTORY, DEFAULT_OBJECT_WRAPPER_FACTORY, new DefaultReflectorFactory());
        }

        MappedStatement ms = (MappedStatement) metaStatementHandler.getValue("delegate.mappedStatement");
		// Statements with non-matching ids run unchanged.
		if (!ms.getId().matches(this.pageSqlId)) {
			return;
		}
		
		// 如果参数为空，则中断拦截器
		BoundSql boundSql = (BoundSql) metaStatementHandler.getValue("delegate.boundSql");
		Object parameter = boundSql.getParameterObject();
		
		BasePageModel pageModel = null; 
		Pager pager = null;
		int total = 0;
		
		// Parameters that are neither a BasePageModel nor a Map, including null, are not paged.
		if (parameter instanceof BasePageModel){
			pageModel = (BasePageModel) parameter;
			total = pageModel.getTotal();
			pager = new Pager(pageModel.getCurrent(), total, pageModel.getPageSize());
		}else if(parameter instanceof Map){
			Object obj = ((Map) parameter).get("pager");
			if (obj == null)
				return;

			if (!(obj instanceof Pager)) {
				return;
			}
	
			pager = (Pager) obj;
			total = pager.getRowCount();
		} else {
			return;
		}

		String sql = boundSql.getSql().trim();
		// A total of 0 counts as unknown, so a query whose real count is 0 runs the count on every
		// call.
		if (total == 0) {
			int count = getCount(sql, ms, parameter, boundSql);
			if (pageModel == null){
				pager.setRowCount(count);
			}else{
				pageModel.setTotal(count);
				// The Pager is rebuilt because it was built with the old total of 0.
				pager = new Pager(pageModel.getCurrent(), pageModel.getTotal(),pageModel.getPageSize());
			}
		}
		
		String pageSql = buildPageSql(sql, pager);
		// The SQL is rewritten before proceed, so prepare compiles the paged SQL.
		metaStatementHandler.setValue("delegate.boundSql.sql", pageSql);
	}
	
	@Override
	public Object intercept(Invocation invocation) throws InvocationTargetException, IllegalAccessException {
		// The @Intercepts signature guarantees the target is a StatementHandler.
		StatementHandler statementHandler = (StatementHandler) invocation.getTarget();
		statementHandlerIntercept(statementHandler);
        
		//调用原始对象的方法
		return invocation.proceed();
	}

	/**
	 * 将拦截器生成代理对象
	 */
	@Override
	public Object plugin(Object target) {
		// Plugin.wrap proxies only the types named in @Intercepts; other targets come back
		// unchanged.
		return Plugin.wrap(target, this);
	}

	/**
	 * 读取分页语句id的匹配规则，未配置时使用默认规则
	 */
	@Override
	public void setProperties(Properties properties) {
		// With the default, an id such as "a.UserMapper.queryPage" matches, because ".*" spans the
		// namespace.
		this.pageSqlId = properties.getProperty("pageSqlId");
		if (StringUtil.isEmpty(this.pageSqlId)) {
			this.pageSqlId = ".*queryPage$";
		}
	}
}
