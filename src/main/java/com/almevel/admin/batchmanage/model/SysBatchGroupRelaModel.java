/*
 * Relates a batch id to one task group id or to a list of group ids. It has no logic.
 */
package com.almevel.admin.batchmanage.model;

import java.util.List;

public class SysBatchGroupRelaModel {
    private String batchid;
    private String batchGroupid;

    /**
     * Stored and returned as the same reference with no copy, so changes made by a caller show
     * through; null until set.
     */
    private List<String> batchgroupidList;

    public String getBatchid() {
        return batchid;
    }

    public void setBatchid(String batchid) {
        this.batchid = batchid;
    }

    public String getBatchGroupid() {
        return batchGroupid;
    }

    public void setBatchGroupid(String batchGroupid) {
        this.batchGroupid = batchGroupid;
    }

    public List<String> getBatchgroupidList() {
        return batchgroupidList;
    }

    public void setBatchgroupidList(List<String> batchgroupidList) {
        this.batchgroupidList = batchgroupidList;
    }
}
