/*
 * Drives BatchGroupInfoService and BatchInfoListService directly through the shared database. A
 * task group is saved, edited and looked up. A batch built on groups is saved with a daily start
 * time, which puts jobs in the Quartz scheduler under a group named by the batch id. The batch is
 * then edited, started, listed and deleted. The second test covers two refusals: a group holding
 * only a step that cannot run, and an edit of a batch whose run is in error.
 */
package com.almevel.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almevel.admin.batchmanage.model.SysBatchGroupInfoModel;
import com.almevel.admin.batchmanage.model.SysBatchInfoModel;
import com.almevel.admin.batchmanage.service.BatchGroupInfoService;
import com.almevel.admin.batchmanage.service.BatchInfoListService;
import com.almevel.common.util.QuartzManager;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Batches and task groups through their public services (no endpoint calls them).
 */
class BatchInfoServicesTest extends BatchTestBase {

    @Autowired
    private BatchInfoListService batchInfoListService;

    @Autowired
    private BatchGroupInfoService batchGroupInfoService;

    /**
     * A null editType makes save update an existing group, as the second save below shows. "add"
     * makes it create a new one.
     */
    private SysBatchGroupInfoModel group(String id, String steps, String editType) {
        SysBatchGroupInfoModel model = new SysBatchGroupInfoModel();
        model.setBatchgroupid(id);
        model.setBatchgroupname("任务组" + id);
        model.setParentValue_stepid(steps);
        model.setSundataEditType(editType);
        return model;
    }

    /**
     * A batch counts as scheduled when Quartz holds any job whose group name equals the batch id.
     */
    private boolean scheduled(String batchId) throws Exception {
        return !QuartzManager.getInstance().getScheduler().getJobKeys(GroupMatcher.jobGroupEquals(batchId)).isEmpty();
    }

    @Test
    void aBatchWithATaskGroupIsSavedScheduledAndDeleted() throws Exception {
        defineBatch();
        String g2 = r + "G2";
        String b2 = r + "B2";
        // the chosen steps' parent steps join the group
        batchGroupInfoService.save(group(g2, r + "01," + r + "02," + r + "03", "add"));
        assertEquals(String.join(",", r, r + "01", r + "02", r + "03"), batchGroupInfoService.queryOne(group(g2, null, null)).getStepid());
        // The edit replaces the step list. The parent is added again, giving the parent and then
        // 01.
        batchGroupInfoService.save(group(g2, r + "01", null));
        assertEquals(r + "," + r + "01", batchGroupInfoService.queryOne(group(g2, null, null)).getStepid());
        // isNotExist answers with a message when the id is taken and with the string "true" once
        // it is free, as the checks after the deletes show.
        assertEquals("批次任务组代码已存在", batchGroupInfoService.isNotExist(group(g2, null, null)));
        SysBatchGroupInfoModel filter = new SysBatchGroupInfoModel();
        filter.setBatchgroupid(r);
        // A filter on the id prefix returns the base group first and then g2.
        assertEquals(List.of(group, g2), batchGroupInfoService.queryPage(filter).getData().stream()
                .map(SysBatchGroupInfoModel::getBatchgroupid).toList());

        SysBatchInfoModel b = new SysBatchInfoModel();
        b.setBatchId(b2);
        b.setBatchname("测试日终");
        b.setHeadOrgCode("100000");
        b.setBatchGroupid(group + "," + g2);
        // A start time makes save register the batch with Quartz, which the next line checks.
        b.setAutoinittm("23:59:58");
        b.setSundataEditType("add");
        batchInfoListService.save(b);
        assertTrue(scheduled(b2));
        assertEquals("批次代码已存在", batchInfoListService.isNotExist(b));

        SysBatchInfoModel saved = batchInfoListService.queryOne(b);
        assertEquals(group + "," + g2, saved.getBatchGroupid());
        assertEquals("23:59:58", saved.getBefautoinittm());
        // no start time any more: the daily start is taken off
        saved.setAutoinittm("");
        saved.setBatchGroupid(g2);
        // Saving with an empty start time removes the batch's Quartz jobs and cuts its groups down
        // to g2 alone.
        batchInfoListService.save(saved);
        assertTrue(!scheduled(b2));
        assertEquals(List.of(g2), batchInfoListService.queryBatchgroupid(b2));
        assertTrue(batchInfoListService.queryByJarModelList(null).stream().anyMatch(m -> b2.equals(m.getBatchId())));
        assertTrue(batchInfoListService.getBatchname("100000").stream().anyMatch(d -> b2.equals(d.getId())));
        // getBatchname filters by org: the batch appears for its head org and not for another
        // code.
        assertTrue(batchInfoListService.getBatchname("999999").stream().noneMatch(d -> b2.equals(d.getId())));

        saved.setStartdate("2025-01-02");
        saved.setEnddate("2025-01-05");
        // Recording a start range sets the run type to appSerial and the batch date to the first
        // day of the range.
        batchInfoListService.saveBatchStartInfo(saved);
        SysBatchInfoModel started = batchInfoListService.queryOne(b);
        assertEquals("appSerial", started.getRunType());
        assertEquals("2025-01-02", started.getBatchDate());
        SysBatchInfoModel byId = new SysBatchInfoModel();
        byId.setBatchId(r);
        assertEquals(List.of(batch, b2), batchInfoListService.queryPage(byId).getData().stream()
                .map(SysBatchInfoModel::getBatchId).toList());

        // Deleting the batch drops its group links. Deleting the group then leaves no step
        // relation rows for g2.
        batchInfoListService.delete(List.of(saved));
        assertEquals("true", batchInfoListService.isNotExist(b));
        assertEquals(List.of(), batchInfoListService.queryBatchgroupid(b2));
        batchGroupInfoService.delete(true, group(g2, null, null));
        assertEquals("true", batchGroupInfoService.isNotExist(group(g2, null, null)));
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_batchgrpsteprela where batchgroupid = ?", Integer.class, g2));
    }

    @Test
    void aStepThatCannotRunNeedsAChildInTheGroupAndARunningBatchIsNotEdited() throws Exception {
        defineBatch();
        assertRefused("为不可执行步骤,但没有可执行下级的步骤",
                () -> batchGroupInfoService.save(group(r + "G2", r, "add")));
        assertEquals("true", batchGroupInfoService.isNotExist(group(r + "G2", null, null)));

        SysBatchInfoModel b = new SysBatchInfoModel();
        b.setBatchId(r + "B2");
        b.setBatchGroupid(r + "G3");
        b.setSundataEditType("add");
        // The group is written straight into the tables holding only the root step, so the batch
        // save must refuse it by its own check.
        jdbc.update("insert into sys_batchgroupinfo (batchgroupid) values (?)", r + "G3");
        jdbc.update("insert into sys_batchgrpsteprela (batchgroupid, stepid) values (?, ?)", r + "G3", r);
        assertRefused("为不可执行步骤,但没有可执行下级的步骤", () -> batchInfoListService.save(b));

        // A run left in errorRunning counts as executing, so the edit below is refused.
        run("2099-01-02", "errorRunning", "01", "error", null);
        SysBatchInfoModel running = batchInfoListService.queryOne(byId(batch));
        running.setBatchGroupid(group);
        assertRefused("该批次正在执行中", () -> batchInfoListService.save(running));
    }

    private static SysBatchInfoModel byId(String id) {
        SysBatchInfoModel model = new SysBatchInfoModel();
        model.setBatchId(id);
        return model;
    }
}
