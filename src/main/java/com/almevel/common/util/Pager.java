/*
 * Holds the page number, page size and row count and derives the row window for a page query.
 */
package com.almevel.common.util;

/**
 * 分页参数：第 current 页（从1开始），每页 pageSize 条
 */
public class Pager {

    private int current;
    private int rowCount;
    private int pageSize;

    public Pager(int current, int rowCount, int pageSize) {
        this.current = current < 1 ? 1 : current;
        this.rowCount = rowCount;
        this.pageSize = pageSize;
    }

    /**
     * 本页第一行之前的行数
     */
    public int getPageOffset() {
        // A current below 1 was clamped to 1; page 3 with pageSize 10 gives offset 20 and tail 30.
        return (current - 1) * pageSize;
    }

    /**
     * 本页最后一行的行号，不大于0时不分页
     */
    public int getPageTail() {
        return getPageOffset() + pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
}
