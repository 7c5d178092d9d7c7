/*
 * Runs BatchManual in two ways and checks what each run leaves in the shared database. The first
 * test starts BatchManual as a separate JVM on this test's classpath and waits up to 90 seconds.
 * It then checks the step states, the log rows and the inserted rows, and checks that the work
 * date read in this process has moved. The second test builds a stalled run by hand and calls main
 * in this process. It checks that the bad calls are refused and logged, and that -C carries the
 * run to success.
 */
package com.almevel.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.batchmanage.batchMain.BatchManual;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Job 1, the command line: BatchManual in a process of its own (spring-batch.xml) runs a batch to its end and the
 * process ends; in this process (the web server's context) -c continues an interrupted run.
 */
class BatchCommandLineTest extends BatchRunTestBase {

    @Test
    void batchManualRunsABatchToSuccessAndTheWebServerSeesTheNewWorkDate() throws Exception {
        // The day before a leap day. The step that moves the work date must land on the leap day,
        // as asserted below.
        String day = "2096-02-28";
        String t = table("cli");
        // The path the shell step is meant to touch once ${workDate} is replaced by the run day.
        // Deleting it below proves that step ran.
        File marker = new File(System.getProperty("java.io.tmpdir"), r + "_" + day);
        step("", null, "inexecutable", null, null);
        step("01", "", "sql", null, null);
        step("02", "", "sql", null, id("01"));
        step("03", "", "shell", "touch " + marker.getParent() + "/" + r + "_${workDate}", null);
        step("04", "", "java", "updateSystemDate", id("02") + " && " + id("03"));
        sql("01", 1, "update", "insert into " + t + " values ('${workDate}', 1)");
        // The query step feeds count(*) + 1 into the next insert through ${cnt}. Step 01 has
        // already inserted one row, so this insert writes 2, and the ordered query below expects
        // day:1 and then day:2.
        sql("02", 1, "query", "select count(*) + 1 cnt from " + t);
        sql("02", 2, "update", "insert into " + t + " values ('${workDate}', ${cnt})");
        sql("02", 3, "runstats", t);
        batch(batch, "ALL", null, "", "01", "02", "03", "04");
        // Kept so the finally block can put the shared work date back after the child process
        // moves it.
        String workDate = AdminUtil.queryWorkDateStr();
        File out = File.createTempFile("batchmanual", ".log");
        try {
            // A fresh JVM with this test's classpath runs BatchManual's main for the batch and
            // day. Output and errors share one temp file, so its tail can be shown when an
            // assertion fails.
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), BatchManual.class.getName(), "-batch", batch, "-date", day)
                    .redirectErrorStream(true).redirectOutput(out).start();
            // waitFor returns false on timeout. destroyForcibly is called either way, so a hung
            // child does not outlive the test.
            boolean ended = process.waitFor(90, TimeUnit.SECONDS);
            process.destroyForcibly();
            List<String> lines = Files.readAllLines(out.toPath());
            // Keeps at most the last 30 lines; for a 100-line log this is subList(70, 100).
            String tail = String.join("\n", lines.subList(Math.max(0, lines.size() - 30), lines.size()));
            assertTrue(ended, "the process ends with its batch:\n" + tail);
            assertEquals("success", whole(day, batch, "ALL"), tail);

            List<Map<String, Object>> states = jdbc.queryForList("select stepid, stepstatus, duration"
                    + " from sys_batchsteprunstate where batchid = ? order by stepid", batch);
            // Five state rows, one for each step named in the batch. The first row by stepid has
            // its duration left unchecked below.
            assertEquals(5, states.size());
            states.forEach(s -> assertEquals("success", s.get("stepstatus")));
            states.subList(1, 5).forEach(s -> assertTrue(((Number) s.get("duration")).longValue() >= 0, s.toString()));
            assertEquals(4, jdbc.queryForObject("select count(distinct stepid) from sys_batchlogs where batchid = ?"
                    + " and msg = '步骤执行成功' and duration is not null", Integer.class, batch));
            assertEquals(List.of(day + ":1", day + ":2"), jdbc.queryForList("select concat(d, ':', n) from " + t
                    + " order by n", String.class));
            assertTrue(marker.delete());
            // the work date moved on in the shared cache
            assertEquals("2096-02-29", AdminUtil.queryWorkDateStr());
        } finally {
            // Restores the work date whatever the outcome, so later tests in the shared context
            // see the date they started with.
            AdminUtil.updateWorkDate(null, workDate);
            out.delete();
        }
    }

    @Test
    void continueFinishesAnInterruptedRun() throws Exception {
        String day = "2096-03-02";
        step("", null, "inexecutable", null, null);
        step("01", "", "sql", null, null);
        step("02", "", "sql", null, id("01"));
        // the batch's head org is taken when -bank is not given
        batch(batch, "100000", null, "", "01", "02");
        // a run whose process was stopped while step 02 ran
        jdbc.update("insert into sys_batchwholerunstate (batchdate, batchid, headorgcode, batchstatus, begintime, runtype)"
                + " values (?, ?, '100000', 'normalRunning', '2096-03-02 01:00:00', 'nonappHand')", day, batch);
        // A run stopped midway: the root is still ready, 01 has finished, and 02 is left running.
        jdbc.update("insert into sys_batchsteprunstate (batchdate, batchid, headorgcode, stepid, stepstatus, begintime)"
                + " values (?, ?, '100000', ?, 'ready', null), (?, ?, '100000', ?, 'success', '2096-03-02 01:00:00'),"
                + " (?, ?, '100000', ?, 'running', '2096-03-02 01:00:01')", day, batch, id(""), day, batch, id("01"), day,
                batch, id("02"));

        // a value flag given last only prints the usage; an unknown batch and, without -c, a batch its org is still
        // running are refused (the refusal is in the batch log)
        BatchManual.main(new String[] { "-batch", batch, "-date" });
        // An unknown batch id is refused, and the refusal is the first of the two log lines
        // asserted below.
        BatchManual.main(new String[] { "-batch", r + "N", "-date", day });
        // Without -C this is refused because the org already has this batch running, so step 02
        // stays running.
        BatchManual.main(new String[] { "-batch", batch, "-date", day });
        assertEquals("running", stepState(day, batch, "100000", "02"));
        assertEquals("normalRunning", whole(day, batch, "100000"));
        // Exactly two log lines across every batch id matching the r prefix, so the call that only
        // printed the usage wrote none.
        assertEquals(List.of("jar包发起批次出错，原因为：指定批次[" + r + "N]不存在",
                "jar包发起批次出错，原因为：当前法人行正在执行[" + day + "][" + batch + "]批次，不能再次手动发起"),
                jdbc.queryForList("select msg from sys_batchlogs where batchid like ? order by logid", String.class,
                        r + "%"));

        // The whole state is polled until it reaches success rather than read at once.
        BatchManual.main(new String[] { "-C", "-batch", batch, "-date", day });
        awaitWhole(day, batch, "100000", "success");
        // The step left running and the root left ready both end as success.
        assertEquals("success", stepState(day, batch, "100000", "02"));
        assertEquals("success", stepState(day, batch, "100000", ""));
    }
}
