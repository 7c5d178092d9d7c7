/*
 * Carries a batch task group's code, name and description plus a step id, and extends
 * BasePageModel. It is a field holder with getters and setters and no logic.
 */
package com.almevel.admin.batchmanage.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

public class SysBatchGroupInfoModel extends BasePageModel {

    /**
     * Only this field has a Swagger schema title, so generated API docs label the group code and
     * show the other fields by name alone.
     */
    @Schema(title = "批次任务组代码")
    private String batchgroupid;
    private String batchgroupname;
    private String batchgroupdesc;
    private String stepid;


    /**
     * Kept apart from stepid; no method links the two, so each must be set on its own.
     */
    private String parentValue_stepid;


    public String getBatchgroupid() {
        return batchgroupid;
    }

    public void setBatchgroupid(String batchgroupid) {
        this.batchgroupid = batchgroupid;
    }

    public String getBatchgroupname() {
        return batchgroupname;
    }

    public void setBatchgroupname(String batchgroupname) {
        this.batchgroupname = batchgroupname;
    }

    public String getBatchgroupdesc() {
        return batchgroupdesc;
    }

    public void setBatchgroupdesc(String batchgroupdesc) {
        this.batchgroupdesc = batchgroupdesc;
    }

    public String getStepid() {
        return stepid;
    }

    public void setStepid(String stepid) {
        this.stepid = stepid;
    }

    public String getParentValue_stepid() {
        return parentValue_stepid;
    }

    public void setParentValue_stepid(String parentValue_stepid) {
        this.parentValue_stepid = parentValue_stepid;
    }
}
