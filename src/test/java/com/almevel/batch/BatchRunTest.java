package com.almevel.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Job 3, the run itself, and job 5, the message of a batch error: a failed step leaves the batch waiting for the
 * operator, its error goes to the recipients, and after a restart on the state screen the batch completes; a running
 * step and a whole run are stopped while a run of another day goes on.
 */
class BatchRunTest extends BatchRunTestBase {

    @RegisterExtension
    static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    @Test
    void aFailedStepWaitsUntilRestartedAndItsErrorIsSentToTheRecipients() throws Exception {
        String day = "2096-04-01";
        String later = laterTable("run");
        // the seeded recipient and the seeded address
        param("BATCHMSGPERSON", "admin");
        step("", null, "inexecutable", null, null);
        step("01", "", "sql", null, null);
        step("02", "", "sql", null, id("01"));
        sql("01", 1, "update", "insert into " + later + " values ('${workDate}', 1)");
        batch(batch, "ALL", null, "", "01", "02");

        start(day, batch, "ALL");
        awaitStep(day, "01", "error");
        awaitStep(day, "", "error");
        assertEquals("errorRunning", whole(day, batch, "ALL"));
        assertTrue(msg(day, "01").contains(later), msg(day, "01"));
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("admin@almevel.test", mail.getAllRecipients()[0].toString());
        String content = (String) mail.getContent();
        assertTrue(content.startsWith("批次[" + batch + "]批次日期[" + day + "]法人行[ALL]步骤[" + id("01")
                + "-步骤01]执行出错："), content);
        // the batch waits for the operator
        Thread.sleep(1500);
        assertTrue(monitorAlive());
        assertEquals("ready", stepState(day, batch, "ALL", "02"));

        jdbc.execute("create table " + later + " (d varchar(10), n int)");
        postJson(login("admin"), "/admin/batchstepRunState/setReStart",
                List.of(Map.of("stepId", id("01"), "batchDate", day, "batchId", batch, "headOrgCode", "ALL")));
        awaitWhole(day, batch, "ALL", "success");
        assertEquals("success", stepState(day, batch, "ALL", "02"));
        assertEquals("success", stepState(day, batch, "ALL", ""));
        assertEquals(1, jdbc.queryForObject("select count(*) from " + later, Integer.class));
    }

    @Test
    void aRunningStepAndAWholeRunAreStopped() {
        String day = "2096-04-02";
        step("", null, "inexecutable", null, null);
        step("01", "", "shell", "sleep 30", null);
        step("02", "", "sql", null, id("01"));
        batch(batch, "ALL", null, "", "01", "02");
        BatchBaseRunInfo runInfo = new BatchBaseRunInfo("ALL", day, batch, "appHand");

        start(day, batch, "ALL");
        awaitStep(day, "01", "running");
        await("the step thread", 10, () -> threadAlive(id("01")));
        assertEquals("步骤终止成功", batchRunService.stepStop(List.of(id("01")), runInfo));
        await("the step thread ends", 10, () -> !threadAlive(id("01")));
        assertEquals("error", stepState(day, batch, "ALL", "01"));
        assertEquals("errorRunning", whole(day, batch, "ALL"));

        // a run of another day and head office goes on being watched after this one is stopped
        String other = r + "B2";
        String otherDay = "2096-04-03";
        step("21", null, "shell", "sleep 2", null);
        batch(other, "100000", null, "21");
        start(otherDay, other, "100000");
        await("the other step", 10, () -> "running".equals(stepState(otherDay, other, "100000", "21")));

        batchRunService.batchStop(runInfo);
        assertEquals("terminate", whole(day, batch, "ALL"));
        assertEquals("terminate", stepState(day, batch, "ALL", "02"));
        awaitWhole(otherDay, other, "100000", "success");
        await("the monitor thread ends", 10, () -> !monitorAlive());
    }
}
