/*
 * Writes log entries through LogUtil for the start of a batch and for two of its steps. It reads
 * them back through the batchlogmanage endpoints with paging and filters, then removes old entries
 * with CleanLogService. Row counts per batch date, read with jdbc, show which entries the cleanup
 * kept.
 */
package com.almevel.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.almevel.admin.batchmanage.batchService.CleanLogService;
import com.almevel.admin.batchmanage.batchUtil.LogUtil;
import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.common.exception.BusinessException;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * What the batch LogUtil writes is kept in the batch log table, listed by /admin/batchlogmanage and cleaned by
 * CleanLogService.
 */
class BatchLogTest extends BatchTestBase {

    @Autowired
    private CleanLogService cleanLogService;

    /**
     * A step model for the logger. Its begin time three seconds in the past yields a logged
     * duration of at least 3000 ms, as asserted below.
     */
    private SysBatchControlModel step(String date, String suffix, String name) {
        SysBatchControlModel step = new SysBatchControlModel();
        step.setBatchDate(date);
        step.setBatchId(batch);
        step.setHeadOrgCode("100000");
        step.setStepId(r + suffix);
        step.setStepname(name);
        step.setBeginTime(new Date(System.currentTimeMillis() - 3000));
        return step;
    }

    private int logs(String date) {
        return jdbc.queryForObject("select count(*) from sys_batchlogs where batchid = ? and batchdate = ?", Integer.class,
                batch, date);
    }

    @Test
    @SuppressWarnings("unchecked")
    void aRunsLogEntriesAreListedPagedAndCleaned() throws Exception {
        defineBatch();
        run("2099-01-02", "errorRunning", "01", "success", 3000, "02", "error", 10);
        LogUtil.logScreen(new BatchBaseRunInfo("100000", "2099-01-02", batch, "appHand"), "批次开始执行");
        LogUtil.logScreen(step("2099-01-02", "01", "取数"), "步骤执行成功");
        LogUtil.logScreen(step("2099-01-02", "02", "汇总"), "步骤执行失败", new IllegalStateException("表不存在"));
        // The exception's message follows the text after a separator. A BusinessException is
        // handled like any other exception.
        LogUtil.logScreen(step("2099-01-02", "02", "汇总"), "步骤执行失败", new BusinessException("数据不全"));
        String token = login("admin");
        Map<String, Object> page = answer(token, "/admin/batchlogmanage/getDataList",
                Map.of("batchId", batch, "current", 1, "pageSize", 3), Map.class);
        // Four entries in all, and the page of three lists the newest first. The batch-start
        // entry, written first, is left for page two.
        assertEquals(4, page.get("total"));
        List<Map<String, Object>> rows = (List<Map<String, Object>>) page.get("data");
        assertEquals(List.of("步骤执行失败，原因为：数据不全", "步骤执行失败，原因为：表不存在", "步骤执行成功"),
                rows.stream().map(row -> row.get("msg")).toList());
        // Each row also carries the head org's name and the batch name.
        assertEquals("总部", rows.get(2).get("headOrgName"));
        assertEquals("测试批次", rows.get(2).get("batchname"));
        assertTrue(((Number) rows.get(2).get("duration")).longValue() >= 3000);
        // stepName matches part of a name and haveDuration keeps entries that have a duration,
        // which leaves only the 01 entry.
        postJson(token, "/admin/batchlogmanage/getDataList", Map.of("batchId", batch, "stepName", "取", "haveDuration", "1"))
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.data[0].stepId").value(r + "01"));
        postJson(token, "/admin/batchlogmanage/selHeadOrgCode", Map.of()).andExpect(jsonPath("$[?(@.id == '100000')]").exists());
        postJson(token, "/admin/batchlogmanage/selHeadOrgCodeDict", Map.of())
                .andExpect(jsonPath("$[?(@.key == '100000')]").exists());

        // entries older than BATCHLOGRETAIN (30) days before the work date go
        LogUtil.logScreen(step("2099-01-01", "01", "取数"), "步骤执行成功");
        LogUtil.logScreen(step("2098-12-03", "01", "取数"), "步骤执行成功");
        LogUtil.logScreen(step("2098-12-02", "01", "取数"), "步骤执行成功");
        cleanLogService.process(step("2099-01-01", "Z", "独立"), Map.of("workDate", "2099-01-01"));
        // With the work date at the first of the month, the entry 30 days back is deleted. The one
        // 29 days back stays, as does the one on the work date.
        assertEquals(List.of(0, 1, 1), List.of(logs("2098-12-02"), logs("2098-12-03"), logs("2099-01-01")));
        // With isNew, only four of the six remaining entries are listed. That equals the number
        // written for the run day.
        postJson(token, "/admin/batchlogmanage/getDataList", Map.of("batchId", batch, "isNew", "1"))
                .andExpect(jsonPath("$.total").value(4));
    }
}
