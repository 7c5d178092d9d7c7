package com.almevel.common.domain;

/**
 * 支持的数据库类型，名称与 SystemUtil.getDbType() 返回值一致
 */
public enum EnumDbType {
    oracle, db2, mysql, dm
}
