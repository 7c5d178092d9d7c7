/*
 * Each test defines steps and a batch for a run day of its own, starts the batch and waits on the
 * status tables. Together they cover how a failure spreads through parents and conditions and how
 * a manual skip unblocks the run. They also cover which steps a run performs on a cycle day, a
 * step that retries until its table appears, and the checks that refuse a start.
 */
package com.almevel.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules a run rests on: conditions between steps, roll-up of parent steps, a skipped step, execution cycles,
 * automatic retry, and the checks and exclusivity of a start.
 */
class BatchRunRulesTest extends BatchRunTestBase {

    @Test
    void conditionsHoldStepsBackParentsRollUpAndASkippedStepCountsAsDone() throws Exception {
        String day = "2096-05-01";
        step("", null, "inexecutable", null, null);
        step("01", "", "inexecutable", null, null);
        step("0101", "01", "sql", null, null);
        step("0102", "01", "sql", null, null);
        step("02", "", "sql", null, id("0101") + " && " + id("0102"));
        step("03", "", "sql", null, id("0101") + " || " + id("0102"));
        // The insert targets a table that does not exist yet, so 0101 fails.
        sql("0101", 1, "update", "insert into " + laterTable("missing") + " values ('x', 1)");
        batch(batch, "ALL", null, "", "01", "0101", "0102", "02", "03");

        start(day, batch, "ALL");
        awaitStep(day, "0101", "error");
        // Step 03 needs either 0101 or 0102, so 0102's success is enough. Step 02 needs both and
        // stays ready, while the failure rolls up to 01 and the root.
        awaitStep(day, "03", "success");
        awaitStep(day, "", "error");
        assertEquals("error", stepState(day, batch, "ALL", "01"));
        assertEquals("ready", stepState(day, batch, "ALL", "02"));

        // A skipped step counts as done, so 02 can run and every state ends as success.
        postJson(login("admin"), "/admin/batchstepRunState/setSkip",
                List.of(Map.of("stepId", id("0101"), "batchDate", day, "batchId", batch, "headOrgCode", "ALL")));
        awaitWhole(day, batch, "ALL", "success");
        assertEquals("人工跳过", msg(day, "0101"));
        for (String suffix : new String[] { "", "01", "02" }) {
            assertEquals("success", stepState(day, batch, "ALL", suffix));
        }
    }

    @Test
    void aStepRunsOnlyOnTheDaysOfItsCycle() {
        // the end of June closes a month, a quarter and a half year, not a year
        String day = "2096-06-30";
        step("", null, "inexecutable", null, null);
        String[][] cycles = { { "01", "month", null }, { "02", "quarter", null }, { "03", "halfyear", null },
                { "04", "year", null }, { "05", "userDefine", "batchDate == '2096-06-30'" },
                { "06", "userDefine", "workDate != batchDate" } };
        for (String[] cycle : cycles) {
            step(cycle[0], "", "sql", null, null);
            jdbc.update("update sys_batchcontrol set implcycle = ?, userformula = ? where stepid = ?", cycle[1], cycle[2],
                    id(cycle[0]));
        }
        batch(batch, "ALL", null, "", "01", "02", "03", "04", "05", "06");

        start(day, batch, "ALL");
        awaitWhole(day, batch, "ALL", "success");
        // A null message means the step ran. The year step and the formula comparing workDate with
        // batchDate are out of cycle on this run.
        for (String suffix : new String[] { "01", "02", "03", "05" }) {
            assertNull(msg(day, suffix), suffix);
        }
        assertEquals("不在执行周期内", msg(day, "04"));
        assertEquals("不在执行周期内", msg(day, "06"));
    }

    @Test
    void aStepThatRetriesByItselfRunsAgainAfterItsDelay() {
        String day = "2096-05-02";
        // Turns on automatic retry in the parameters; the step also gets isautorun set.
        param("BATCHSTEPAUTORUN", "1");
        String later = laterTable("retry");
        step("", null, "inexecutable", null, null);
        step("01", "", "sql", null, null);
        jdbc.update("update sys_batchcontrol set isautorun = '1' where stepid = ?", id("01"));
        sql("01", 1, "update", "insert into " + later + " values ('${workDate}', 1)");
        batch(batch, "ALL", null, "", "01");

        start(day, batch, "ALL");
        // The first attempt fails on the missing table. The step waits in retry while the whole
        // run stays normalRunning.
        awaitStep(day, "01", "retry");
        assertTrue(msg(day, "01").startsWith("出错自动重跑步骤未执行成功"), msg(day, "01"));
        assertEquals("normalRunning", whole(day, batch, "ALL"));
        // Creating the table lets the next automatic attempt succeed, which inserts exactly one
        // row.
        jdbc.execute("create table " + later + " (d varchar(10), n int)");
        awaitWhole(day, batch, "ALL", "success");
        assertEquals(1, jdbc.queryForObject("select count(*) from " + later, Integer.class));
    }

    @Test
    void aStartIsCheckedAndRefusedWhileAConflictingRunIsGoingOn() {
        String day = "2096-05-03";
        String other = r + "X";
        // A run of the base batch for the same day under ALL is left running, so other starts are
        // blocked.
        jdbc.update("insert into sys_batchwholerunstate (batchdate, batchid, headorgcode, batchstatus, begintime, runtype)"
                + " values (?, ?, 'ALL', 'normalRunning', '2096-05-03 01:00:00', 'nonappAuto')", day, batch);
        // Refused in turn: an empty id, a date in the wrong format, and an org that is not a head
        // org. A manual start and an appAuto start are then refused with different wording.
        assertRefused("批次代码不能为空", () -> start(day, "", "ALL"));
        assertRefused("批次日期[20960503]不是YYYY-MM-DD格式", () -> start("20960503", other, "ALL"));
        assertRefused("机构代码[999999]不是法人行", () -> start(day, other, "999999"));
        assertRefused("当前法人行正在执行[" + day + "][" + batch + "]批次，不能再次手动发起", () -> start(day, other, "ALL"));
        assertRefused("当前法人行正在执行[" + day + "][" + batch + "]批次，不能再次发起",
                () -> batchRunService.batchStart(new BatchBaseRunInfo("ALL", day, other, "appAuto"), false));
        // A start for one org is refused while an ALL run is going on.
        assertRefused("全部法人行与非全部法人行批次不能同时执行", () -> start(day, other, "100000"));
        // None of the refused starts wrote a whole-run row.
        assertNull(whole(day, other, "ALL"));
        assertNull(whole(day, other, "100000"));
    }
}
