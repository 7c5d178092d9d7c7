/*
 * Table payload in the shape the front end expects: a list of rows plus an optional total.
 */
package com.almevel.common.base;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * 类作用:自定义表格数据Mode
 */
@Schema(title = "符合前端要求格式的不分页表格数据")
public class TableData<T> {
    @Schema(title = "表格数据")
    private List<T> data;

    /**
     * Per its schema note, a null total falls back to the length of data; for paged results it
     * must carry the full row count, not the page size.
     */
    @Schema(title = "数据条数，不传会使用 data 的长度，如果是分页一定要传")
    private Integer total;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
