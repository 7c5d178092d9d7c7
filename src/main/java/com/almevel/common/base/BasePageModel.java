/*
 * Carries the paging input (current, pageSize) and the total count written back after the query,
 * on top of whatever BaseModel holds.
 */
package com.almevel.common.base;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 分页查询的模型基类，PaginateInterceptor 按 current、pageSize 分页并回写 total
 */
public class BasePageModel extends BaseModel {

    @Schema(title = "当前页，从1开始")
    private int current = 1;

    @Schema(title = "每页条数，0为不分页")
    private int pageSize;

    /**
     * Stays 0 until written back, and BaseService.buildPageResult then falls back to the list
     * size.
     */
    @Schema(title = "总条数")
    private int total;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
