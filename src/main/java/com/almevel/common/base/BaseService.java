/*
 * Generic CRUD service whose subclasses supply only getMapper. Every query, delete, update and
 * existence check delegates to that mapper, and queryPage wraps the mapper's page query into
 * TableData through buildPageResult. Because the class-level annotation names Exception, checked
 * exceptions roll back as well as runtime ones.
 */
package com.almevel.common.base;

import com.almevel.common.exception.NoRollbackException;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 服务基类：通用的增删查改，事务内出现异常时回滚（NoRollbackException 除外）
 */
@Transactional(rollbackFor = Exception.class, noRollbackFor = NoRollbackException.class)
public abstract class BaseService<T> {

    /** 前端新增记录时 sundataEditType 的取值 */
    protected static final String EDIT_TYPE_ADD = "add";

    public abstract BaseMapper<T> getMapper();

    public T queryOne(T entity) {
        return getMapper().queryOne(entity);
    }

    public T queryOne(String key) {
        return getMapper().queryOne(key);
    }

    public List<T> queryList(Object cond) {
        return getMapper().queryList(cond);
    }

    public TableData<T> queryPage(BasePageModel pageModel) {
        return buildPageResult(pageModel, getMapper().queryPage(pageModel));
    }

    /**
     * 分页结果：total 取分页拦截器回写的总数，未分页时取列表长度
     */
    protected <E> TableData<E> buildPageResult(BasePageModel pageModel, List<E> list) {
        TableData<E> tableData = new TableData<>();
        tableData.setData(list);
        // Example: a written-back total of 57 with 10 rows on the page gives 57, while a total of
        // 0 gives the row count of the list.
        tableData.setTotal(pageModel != null && pageModel.getTotal() > 0 ? pageModel.getTotal() : list.size());
        return tableData;
    }

    public void delete(Object key) {
        getMapper().delete(key);
    }

    public void delete(Object[] keys) {
        // Each key is a separate mapper call inside one transaction, so an exception on a later
        // key also undoes the earlier deletes.
        for (Object key : keys) {
            getMapper().delete(key);
        }
    }

    public void update(T entity) {
        getMapper().update(entity);
    }

    /**
     * 记录不存在时返回 "true"，否则返回提示信息
     */
    public String isNotExist(T entity) {
        return getMapper().queryOne(entity) == null ? "true" : "记录已存在";
    }

    protected boolean isInsert(BaseModel model) {
        // The comparison ignores case, and a null edit type yields false.
        return EDIT_TYPE_ADD.equalsIgnoreCase(model.fetchSundataEditType());
    }

    /**
     * "1" 为真
     */
    protected boolean isTrue(String flag) {
        return "1".equals(flag);
    }
}
