/*
 * Lets tests define steps, SQL statements and batches in the database, start real runs through
 * BatchRunService, and poll their state until it matches. Rows are keyed by the test prefix r, so
 * cleanup finds them with a LIKE on r. Parameters changed through param and tables named through
 * table or laterTable are recorded and undone after each test. await is the polling loop behind
 * awaitWhole, awaitStep and the thread checks.
 */
package com.almevel.batch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.batchmanage.batchService.BatchRunService;
import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Batches that really run: steps, SQL, batches with their own task group, system parameters set for one test
 * (BATCHWAITSECONDS 1, no message recipients), waits on run states. After each test no run of the test is left
 * running and no monitor thread is left alive.
 */
abstract class BatchRunTestBase extends BatchTestBase {

    @Autowired
    protected BatchRunService batchRunService;

    /**
     * Value each parameter had before the test; putIfAbsent keeps that first value when a test
     * sets the same item twice, as BatchRunTest does with BATCHMSGPERSON over the value set in
     * shortWaits.
     */
    private final Map<String, String> savedParams = new LinkedHashMap<>();
    /**
     * Table names to drop after the test, whether or not they were created.
     */
    private final List<String> tables = new ArrayList<>();

    @BeforeEach
    void shortWaits() {
        param("BATCHWAITSECONDS", "1");
        param("BATCHMSGPERSON", "");
    }

    @AfterEach
    void stopRunsAndRestore() {
        // Stops every run of the test's batches still in one of the three running statuses, so a
        // failed test leaves no run behind for the next one.
        for (Map<String, Object> run : jdbc.queryForList("select batchdate, batchid, headorgcode from sys_batchwholerunstate"
                + " where batchid like ? and batchstatus in ('normalRunning', 'errorRunning', 'running')", r + "%")) {
            batchRunService.batchStop(new BatchBaseRunInfo((String) run.get("headorgcode"), (String) run.get("batchdate"),
                    (String) run.get("batchid"), null));
        }
        // Stopping the runs lets the monitor thread end; cleanup fails if it is still alive after
        // 20 seconds.
        await("the monitor thread ends", 20, () -> !monitorAlive());
        savedParams.forEach((item, value) -> {
            jdbc.update("update sys_noun set nounvalue = ? where nounitem = ?", value, item);
            // Refreshes the dictionary entry so AdminUtil reads the restored value rather than the
            // test's.
            AdminUtil.refreshDict(item);
        });
        // "if exists" covers laterTable names the test never created.
        tables.forEach(t -> jdbc.execute("drop table if exists " + t));
        // Removes queued messages whose business id belongs to the test's batches.
        jdbc.update("delete from sys_mess_delay where busid like ?", r + "%");
    }

    /** Sets a system parameter until the end of the test. */
    protected void param(String item, String value) {
        savedParams.putIfAbsent(item, AdminUtil.queryParamValue(item));
        jdbc.update("update sys_noun set nounvalue = ? where nounitem = ?", value, item);
        // Refreshes the entry in AdminUtil's dictionary after the update, as the restore in
        // stopRunsAndRestore does.
        AdminUtil.refreshDict(item);
    }

    protected String id(String suffix) {
        return r + suffix;
    }

    /** A daily step under the parent (null: a root step). */
    protected void step(String suffix, String parentSuffix, String runtype, String methodimpls, String conditions) {
        // The empty suffix gives the id r itself, which tests use as the root step. Each step is
        // daily, with state '1', isautorun '0' and priority 1, and is named from its suffix, a
        // name BatchRunTest expects in the error mail.
        jdbc.update("insert into sys_batchcontrol (stepid, stepname, superstep, runtype, methodimpls, conditions, implcycle,"
                + " stepstate, isautorun, priority) values (?, ?, ?, ?, ?, ?, 'day', '1', '0', 1)", id(suffix),
                "步骤" + suffix, parentSuffix == null ? null : id(parentSuffix), runtype, methodimpls, conditions);
    }

    protected void sql(String stepSuffix, int orderno, String sqltype, String runsql) {
        jdbc.update("insert into sys_batchrunsql (stepid, orderno, sqltype, runsql) values (?, ?, ?, ?)", id(stepSuffix),
                orderno, sqltype, runsql);
    }

    /** A batch of the given steps (through a task group of its own). */
    protected void batch(String batchId, String headOrgCode, String autoinittm, String... stepSuffixes) {
        // The task group id is the batch id plus "G"; the batch links to that group and the group
        // links to each listed step.
        jdbc.update("insert into sys_batchinfo (batchid, batchname, headorgcode, autoinittm) values (?, '测试批次', ?, ?)",
                batchId, headOrgCode, autoinittm);
        jdbc.update("insert into sys_batchgroupinfo (batchgroupid, batchgroupname) values (?, '测试任务组')", batchId + "G");
        jdbc.update("insert into sys_batchgrouprela (batchid, batchgroupid) values (?, ?)", batchId, batchId + "G");
        for (String suffix : stepSuffixes) {
            jdbc.update("insert into sys_batchgrpsteprela (batchgroupid, stepid) values (?, ?)", batchId + "G", id(suffix));
        }
    }

    /** A table of the test (dropped after it): d varchar(10), n int. */
    protected String table(String name) {
        // Lowercased name built from r, created at once and recorded for dropping.
        String table = (r + "_" + name).toLowerCase();
        jdbc.execute("create table " + table + " (d varchar(10), n int)");
        tables.add(table);
        return table;
    }

    /** The name of a table created later in the test (dropped after it). */
    protected String laterTable(String name) {
        // Recorded only, so the test can create the table later, for example to make a failed step
        // succeed on restart.
        String table = (r + "_" + name).toLowerCase();
        tables.add(table);
        return table;
    }

    protected void start(String day, String batchId, String headOrgCode) {
        // Starts with runtype appHand.
        batchRunService.batchStart(new BatchBaseRunInfo(headOrgCode, day, batchId, "appHand"), false);
    }

    protected String whole(String day, String batchId, String headOrgCode) {
        List<String> status = jdbc.queryForList("select batchstatus from sys_batchwholerunstate where batchdate = ?"
                + " and batchid = ? and headorgcode = ?", String.class, day, batchId, headOrgCode);
        // null while the run has no row, so a wait keeps polling instead of failing.
        return status.isEmpty() ? null : status.get(0);
    }

    protected String stepState(String day, String batchId, String headOrgCode, String suffix) {
        List<String> status = jdbc.queryForList("select stepstatus from sys_batchsteprunstate where batchdate = ?"
                + " and batchid = ? and headorgcode = ? and stepid = ?", String.class, day, batchId, headOrgCode, id(suffix));
        return status.isEmpty() ? null : status.get(0);
    }

    protected String msg(String day, String suffix) {
        // Unlike stepState, queryForObject throws when the step has no row.
        return jdbc.queryForObject("select msg from sys_batchsteprunstate where batchdate = ? and batchid = ?"
                + " and headorgcode = 'ALL' and stepid = ?", String.class, day, batch, id(suffix));
    }

    protected void awaitWhole(String day, String batchId, String headOrgCode, String status) {
        // Waits up to 30 seconds.
        await("run " + batchId + " " + day + " " + status, 30, () -> status.equals(whole(day, batchId, headOrgCode)));
    }

    protected void awaitStep(String day, String suffix, String status) {
        // Only for the test's own batch and head org ALL, up to 30 seconds.
        await("step " + suffix + " " + status, 30, () -> status.equals(stepState(day, batch, "ALL", suffix)));
    }

    protected static boolean monitorAlive() {
        return threadAlive("batchMonitorThread");
    }

    protected static boolean threadAlive(String name) {
        // Checks a snapshot of the live threads by name.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> name.equals(t.getName()) && t.isAlive());
    }

    protected static void await(String what, int seconds, BooleanSupplier condition) {
        // Deadline in milliseconds, computed as a long; for 10 seconds it is now plus 10000, about
        // 100 polls of 100 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // Fails only once the condition is still false past the deadline; a condition true at
            // the first check returns at once.
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Rethrown unchecked because await declares no checked exception.
                throw new IllegalStateException(e);
            }
        }
    }
}
