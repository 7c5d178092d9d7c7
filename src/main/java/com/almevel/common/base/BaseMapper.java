/*
 * Generic CRUD mapper contract for entity type T; lookups take a loose example object, and paging
 * is split into a count call and a page call over the same BasePageModel.
 */
package com.almevel.common.base;

import java.util.List;

/**
 * 封装通用的增删查改sql方法
 */
public interface BaseMapper<T> {
    void insert(T m);

    int delete(Object example);

    int update(T entity);

    int updateNotEmpty(T entity);

    T queryOne(Object example);

    List<T> queryList(Object example);

    int queryPageCount(BasePageModel pageModel);

    List<T> queryPage(BasePageModel pageModel);
}
