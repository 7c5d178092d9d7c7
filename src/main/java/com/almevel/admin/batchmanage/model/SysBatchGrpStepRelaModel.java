/*
 * Relates a task group to one step id or to a list of step ids, and extends BasePageModel. It is
 * getters and setters only.
 */
package com.almevel.admin.batchmanage.model;

import com.almevel.common.base.BasePageModel;

import java.util.List;

public class SysBatchGrpStepRelaModel extends BasePageModel {
    private String batchGroupid;
    private String stepid;
    /**
     * Same reference in and out, no copy; null until set, so a caller that loops over it must
     * check for null.
     */
    private List<String> stepidList;

    public List<String> getStepidList() {
        return stepidList;
    }

    public void setStepidList(List<String> stepidList) {
        this.stepidList = stepidList;
    }

    public String getBatchGroupid() {
        return batchGroupid;
    }

    public void setBatchGroupid(String batchGroupid) {
        this.batchGroupid = batchGroupid;
    }

    public String getStepid() {
        return stepid;
    }

    public void setStepid(String stepid) {
        this.stepid = stepid;
    }
}
