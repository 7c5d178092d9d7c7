/*
 * Runs SQL through a MyBatis SqlSessionTemplate fetched once from the bean named
 * sqlSessionTemplate and cached statically. Raw-SQL methods pass the SQL text as the parameter of
 * statements with this class's name plus ".doModify", ".doQuery" or ".doQueryMap"; other overloads
 * take any statement id.
 */
package com.almevel.common.util;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.mybatis.spring.SqlSessionTemplate;

/**
 * 执行数据库查询
 */
public class DBExecutor {
    private static SqlSessionTemplate client = null;

    private static SqlSessionTemplate getClient() {
        if (client == null) {
            client = (SqlSessionTemplate) ServiceAssistant.getServiceBean("sqlSessionTemplate");
        }
        return client;
    }

    /**
     * 执行静态语句：insert、update、delete
     */
    public static int doModify(String sql) {
        return getClient().update(DBExecutor.class.getName() + ".doModify", sql);
    }

    public static int doModify(String sqlmapID, Object param) {
        return getClient().update(sqlmapID, param);
    }

    public static String doQuery(String sql) {
        // A null result becomes an empty string; whitespace is trimmed.
        return StringUtils.trimToEmpty(getClient().selectOne(DBExecutor.class.getName() + ".doQuery", sql));
    }

    public static Map<String, Object> doQueryMap(String sql) {
        return getClient().selectOne(DBExecutor.class.getName() + ".doQueryMap", sql);
    }

    public static Map<String, Object> doQueryMap(String sqlmapID, Object param) {
        return getClient().selectOne(sqlmapID, param);
    }

    public static List<Map<String, Object>> doQueryMapList(String sql) {
        // Reuses the ".doQueryMap" statement but returns every row.
        return getClient().selectList(DBExecutor.class.getName() + ".doQueryMap", sql);
    }

    public static <E> List<E> doQueryObjectList(String sqlmapID, Object param) {
        return getClient().selectList(sqlmapID, param);
    }
}
