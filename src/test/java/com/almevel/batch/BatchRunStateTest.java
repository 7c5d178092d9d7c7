/*
 * Drives the run state screens and BatchDispatchService against one seeded run of four steps,
 * checking listing, paging, retry and skip. Each test first calls seed, which defines the batch
 * through BatchTestBase and writes the whole-run and step-run rows; the asserts then read step
 * statuses back from sys_batchsteprunstate. The second test adds steps to sys_batchcontrol to
 * check which dependent steps a retry reaches, and how retry and skip reset the whole run's
 * status.
 */
package com.almevel.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.almevel.admin.batchmanage.model.SysBatchStepRunStateModel;
import com.almevel.admin.batchmanage.model.SysBatchWholeRunStateModel;
import com.almevel.admin.batchmanage.service.BatchDispatchService;
import com.almevel.admin.nounmanage.model.DictTree;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Run state screens (/admin/batchstepRunState) and BatchDispatchService's tree, retry and skip calls, on a seeded run
 * of 2099-01-02: R01 success, R02 error, R03 ready, RZ ready.
 */
class BatchRunStateTest extends BatchTestBase {

    /**
     * Day shared by every seeded row; key and runKey both use it so each request addresses the
     * seeded run.
     */
    private static final String DAY = "2099-01-02";

    @Autowired
    private BatchDispatchService batchDispatchService;

    /**
     * One row of the list body sent to setReStart and setSkip, naming the step by its suffix on
     * the test prefix r.
     */
    private Map<String, Object> key(String suffix) {
        return Map.of("stepId", r + suffix, "batchDate", DAY, "batchId", batch, "headOrgCode", "ALL");
    }

    /**
     * Run key without a step id, as taken by the dispatch service calls.
     */
    private SysBatchStepRunStateModel runKey() {
        SysBatchStepRunStateModel model = new SysBatchStepRunStateModel();
        model.setBatchDate(DAY);
        model.setBatchId(batch);
        model.setHeadOrgCode("ALL");
        return model;
    }

    private void seed() {
        defineBatch();
        run(DAY, "errorRunning", "01", "success", 2500, "02", "error", 1200, "03", "ready", null, "Z", "ready", null);
        // The doubled quotes are SQL escapes, so the stored message holds single quotes around x;
        // the screen is then expected to show each quote as a space.
        jdbc.update("update sys_batchsteprunstate set msg = 'Table ''x'' doesn''t exist' where stepid = ?", r + "02");
    }

    @Test
    void theStatesOfARunAreShownAndAFailedStepIsRestartedOrSkipped() throws Exception {
        seed();
        String token = login("admin");
        // Four rows come back with 01 first. stepUrl lists the parent names and then the step's
        // own name, each followed by a slash, so step Z, which has no parent, gets only its own
        // name.
        postJson(token, "/admin/batchstepRunState/queryBatchState", Map.of("batchId", batch, "batchDate", DAY))
                .andExpect(jsonPath("$.total").value(4)).andExpect(jsonPath("$.data[0].stepId").value(r + "01"))
                .andExpect(jsonPath("$.data[0].stepUrl").value("测试根/取数/"))
                .andExpect(jsonPath("$.data[1].msg").value("Table  x  doesn t exist"))
                .andExpect(jsonPath("$.data[3].stepUrl").value("独立/"));
        // a step whose parent has no row in the run still ends its path with its own name
        jdbc.update("delete from sys_batchsteprunstate where stepid = ?", r);
        postJson(token, "/admin/batchstepRunState/queryBatchState", Map.of("batchId", batch, "batchDate", DAY))
                .andExpect(jsonPath("$.data[0].stepUrl").value("测试根/取数/"));
        // the unfinished steps only, errors first
        postJson(token, "/admin/batchstepRunState/queryBatchOperationRun", Map.of("batchId", batch, "batchDate", DAY))
                .andExpect(jsonPath("$.total").value(3)).andExpect(jsonPath("$.data[0].stepId").value(r + "02"))
                .andExpect(jsonPath("$.data[1].stepStatus").value("ready"));
        // This endpoint takes form parameters rather than JSON; page 2 of size 3 over 4 rows
        // leaves 4 - 3 = 1 row.
        mvc.perform(post("/admin/batchstepRunState/getDataList").header("Authorization", token).param("batchId", batch)
                .param("current", "2").param("pageSize", "3")).andExpect(jsonPath("$.total").value(4))
                .andExpect(jsonPath("$.data.length()").value(1));

        // Of the two steps sent, only the failed step 02 becomes retry; step 01, already success,
        // is left as it was.
        postJson(token, "/admin/batchstepRunState/setReStart", List.of(key("02"), key("01")));
        assertEquals("retry", stepStatus(DAY, "02"));
        assertEquals("success", stepStatus(DAY, "01"));
        // Step 02 is put back to error so the skip starts from a failed step.
        jdbc.update("update sys_batchsteprunstate set stepstatus = 'error' where stepid = ?", r + "02");
        postJson(token, "/admin/batchstepRunState/setSkip", List.of(key("02")));
        assertEquals("skip", stepStatus(DAY, "02"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void theDispatchServiceShowsTheTreeAndRetriesWithDependentSteps() throws Exception {
        seed();
        // The tree result holds the DictTree roots under "list" and a map from step id to status
        // under "stepStatus".
        Map<String, Object> tree = batchDispatchService.getBatchStepTree(runKey());
        List<DictTree> roots = (List<DictTree>) tree.get("list");
        DictTree root = roots.stream().filter(t -> r.equals(t.getKey())).findFirst().orElseThrow();
        // Steps 01, 02 and 03 sit under the root; Z is a root of its own.
        assertEquals(3, root.getChildren().size());
        assertEquals("error", ((Map<String, String>) tree.get("stepStatus")).get(r + "02"));
        List<SysBatchStepRunStateModel> list = batchDispatchService.selBatchControlList(runKey());
        // Only root steps come back at the top level, r then Z, with their steps nested as
        // children.
        assertEquals(List.of(r, r + "Z"), list.stream().map(SysBatchStepRunStateModel::getStepId).toList());
        assertEquals(2L, list.get(0).getChildren().get(0).getDuration());

        // the retried step and the steps waiting on it, also one whose id holds the retried one's, and steps that
        // wait on each other
        jdbc.update("insert into sys_batchcontrol (stepid, stepname, superstep, runtype, conditions, implcycle, stepstate)"
                + " values (?, '续', ?, 'sql', ?, 'day', '1'), (?, '甲', null, 'sql', ?, 'day', '1'),"
                + " (?, '乙', null, 'sql', ?, 'day', '1')", r + "011", r, r + "01", r + "X", r + "Y", r + "Y", r + "X");
        // Gives step 011 a success row in the run so the retry below has a status to change.
        jdbc.update("insert into sys_batchsteprunstate (batchdate, batchid, headorgcode, stepid, stepstatus)"
                + " values (?, ?, 'ALL', ?, 'success')", DAY, batch, r + "011");
        // Retrying 01 also marks 03 and 011 as retry; 011 is reached because its condition names
        // 01, not because its id starts with 01's id.
        batchDispatchService.reTry(runKey(), List.of(r + "01"));
        assertEquals("retry", stepStatus(DAY, "01"));
        assertEquals("retry", stepStatus(DAY, "03"));
        assertEquals("retry", stepStatus(DAY, "011"));
        // X and Y wait on each other, so this call must still return; step 02, unrelated to X,
        // stays error.
        batchDispatchService.reTry(runKey(), List.of(r + "X"));
        assertEquals("error", stepStatus(DAY, "02"));
        // With a step running, retry is refused with the message asserted here.
        jdbc.update("update sys_batchsteprunstate set stepstatus = 'running' where stepid = ?", r + "03");
        assertRefused("有正在执行的步骤无法待重跑", () -> batchDispatchService.reTry(runKey(), List.of(r + "02")));

        // retry and skip set the run's status again
        batchDispatchService.batchSkip(List.of(r + "02"), runKey());
        assertEquals("skip", stepStatus(DAY, "02"));
        SysBatchWholeRunStateModel whole = new SysBatchWholeRunStateModel();
        whole.setBatchId(batch);
        assertEquals("normalRunning", batchDispatchService.selBatchWholeRunState(whole).getBatchStatus());
        // With Z in error, restarting 03 leaves that error in place, so the whole run turns to
        // errorRunning.
        jdbc.update("update sys_batchsteprunstate set stepstatus = 'error' where stepid = ?", r + "Z");
        batchDispatchService.batchReStart(List.of(r + "03"), runKey());
        assertEquals("retry", stepStatus(DAY, "03"));
        assertEquals("errorRunning", batchDispatchService.selBatchWholeRunState(whole).getBatchStatus());
        // Batch name as seeded by defineBatch.
        assertEquals("测试批次", batchDispatchService.queryDefaultConditionWithName(runKey()).getBatchname());
    }
}
