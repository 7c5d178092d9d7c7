/*
 * Seeds three batches that share steps r and 01 and lets the start-up service act on them: an
 * unfinished run with a running step, a batch flagged appHand with no start time, and a batch
 * whose start time lies four seconds ahead. The asserts wait for each run to succeed and read the
 * Quartz trigger made for the daily batch; the finally block removes the Quartz job groups named
 * after the batch ids.
 */
package com.almevel.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.batchmanage.batchService.BatchAutoStartService;
import com.almevel.common.util.QuartzManager;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Job 2, the web server's start-up (BatchAutoStartService): an unfinished run started by the application is
 * continued, a batch waiting to be started (start information, no start time) starts at once, and a batch with a
 * daily start time starts by itself at that time.
 */
class BatchStartUpTest extends BatchRunTestBase {

    @Autowired
    private BatchAutoStartService batchAutoStartService;

    @Test
    void startUpContinuesRunsStartsWaitingBatchesAndSchedulesDailyStarts() throws Exception {
        String day = "2096-03-05";
        // The waiting and daily batches run on the current work date, not on the seeded day.
        String workDate = AdminUtil.queryWorkDateStr();
        String unfinished = r + "U";
        String waiting = r + "W";
        String daily = r + "S";
        step("", null, "inexecutable", null, null);
        step("01", "", "sql", null, null);
        batch(unfinished, "100000", null, "", "01");
        batch(waiting, "ALL", null, "", "01");
        jdbc.update("update sys_batchinfo set runtype = 'appHand' where batchid = ?", waiting);
        // Four seconds ahead, so the trigger fires while the test is still waiting.
        String at = LocalTime.now().plusSeconds(4).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        batch(daily, "ALL", at, "", "01");
        // Seeded as an appAuto run left normalRunning, with root ready and step 01 running;
        // start-up is expected to carry it to success.
        jdbc.update("insert into sys_batchwholerunstate (batchdate, batchid, headorgcode, batchstatus, begintime, runtype)"
                + " values (?, ?, '100000', 'normalRunning', '2096-03-05 01:00:00', 'appAuto')", day, unfinished);
        jdbc.update("insert into sys_batchsteprunstate (batchdate, batchid, headorgcode, stepid, stepstatus) values"
                + " (?, ?, '100000', ?, 'ready'), (?, ?, '100000', ?, 'running')", day, unfinished, id(""), day, unfinished,
                id("01"));
        Scheduler scheduler = QuartzManager.getInstance().getScheduler();
        try {
            batchAutoStartService.run();
            awaitWhole(day, unfinished, "100000", "success");
            awaitWhole(workDate, waiting, "ALL", "success");
            // Right after run() the daily batch has no run yet, since its time is still seconds
            // away.
            assertEquals(null, whole(workDate, daily, "ALL"));
            // every day at its start time
            TriggerKey daily1 = scheduler.getTriggerKeys(GroupMatcher.triggerGroupEquals(daily)).iterator().next();
            // The cron fields are second, minute, hour: a start at 13:05:09 expects "09 05 13 ? *
            // *".
            String[] time = at.split(":");
            assertEquals(time[2] + " " + time[1] + " " + time[0] + " ? * *",
                    ((CronTrigger) scheduler.getTrigger(daily1)).getCronExpression());
            awaitWhole(workDate, daily, "ALL", "success");
            // A start fired by the schedule records runtype appAuto.
            assertEquals("appAuto", jdbc.queryForObject("select runtype from sys_batchwholerunstate where batchid = ?",
                    String.class, daily));
        } finally {
            // Removes the scheduled jobs so no start outlives the test.
            QuartzManager.getInstance().removejobGroup(daily, daily);
            QuartzManager.getInstance().removejobGroup(waiting, waiting);
        }
    }
}
