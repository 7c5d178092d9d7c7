/*
 * Relates a batch id to one step id or a list of step ids. It has getters and setters only.
 */
package com.almevel.admin.batchmanage.model;

import java.util.List;

public class SysBatchStepRelaModel {
    private String batchId;
    private String stepid;
    /**
     * Stored and returned by reference without copying; null until setStepidList is called.
     */
    private List<String> stepidList;

    public List<String> getStepidList() {
        return stepidList;
    }

    public void setStepidList(List<String> stepidList) {
        this.stepidList = stepidList;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getStepid() {
        return stepid;
    }

    public void setStepid(String stepid) {
        this.stepid = stepid;
    }
}
