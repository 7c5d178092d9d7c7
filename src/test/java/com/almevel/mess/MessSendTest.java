/*
 * Messages are sent through AdminUtil.sendMessage with configurations made by config(). The test
 * checks what reaches a GreenMail SMTP server and the WeixinWorkServer stub on port 9088, and
 * which rows sys_mess_delay holds for this test's busi. Two users are inserted before each test;
 * after it their rows, the delay rows for busi and every configuration made are removed.
 * runNightJob reschedules the messageSend Quartz jobs and fires "night", polling until a condition
 * on the delay rows holds.
 */
package com.almevel.mess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almevel.WebTestBase;
import com.almevel.admin.AdminUtil;
import com.almevel.admin.messgsendmanage.model.SysMessConfigModel;
import com.almevel.admin.messgsendmanage.service.MessConfigService;
import com.almevel.admin.messgsendmanage.service.MessDelayService;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.QuartzManager;
import com.almevel.stubs.WeixinWorkServer;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Jobs 2 and 3: sending through AdminUtil.sendMessage (e-mail to an SMTP server on 127.0.0.1:3025, WeChat Work to
 * its stand-in on 127.0.0.1:9088, as the COMM_MESS rows say) and the delay queue run by its Quartz jobs.
 */
class MessSendTest extends WebTestBase {

    /**
     * Authentication is disabled so the application's mail sender can deliver without credentials.
     */
    @RegisterExtension
    static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    /**
     * The stub is started once for the class, on the port the configuration points at.
     */
    static WeixinWorkServer weixin;

    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    MessConfigService messConfigService;
    @Autowired
    MessDelayService messDelayService;

    /**
     * busi tags the delay rows and goes into the message text, which lets queued and weixinMessage
     * find this test's rows and messages.
     */
    final String busi = "MB" + System.nanoTime();
    /**
     * config() adds each code it creates, and cleanUp deletes them through the service.
     */
    final List<String> codes = new ArrayList<>();

    @BeforeAll
    static void startWeixin() throws Exception {
        // messu1 and messu2 are given to the stub, which gives it the accounts it knows.
        weixin = new WeixinWorkServer(9088, "messu1", "messu2").start();
    }

    @AfterAll
    static void stopWeixin() {
        weixin.stop();
    }

    @BeforeEach
    void users() {
        // insert ignore leaves rows in place if they already exist, and the e-mail addresses are
        // what the SMTP send uses.
        jdbc.update("insert ignore into sys_user (account, loginname, cnname, email, userstate, orgcode) values"
                + " ('messu1', 'messu1', '甲', 'messu1@almevel.test', '1', '100000'),"
                + " ('messu2', 'messu2', '乙', 'messu2@almevel.test', '1', '100000')");
    }

    @AfterEach
    void cleanUp() {
        jdbc.update("delete from sys_user where account in ('messu1', 'messu2')");
        jdbc.update("delete from sys_mess_delay where busid = ?", busi);
        codes.forEach(code -> messConfigService.delete(code));
    }

    @Test
    void sendNowByEmailAndWeixin() throws Exception {
        // nosuchuser has no sys_user row, so it has no e-mail address.
        List<String> persons = List.of("messu1", "messu2", "nosuchuser");
        AdminUtil.sendMessage(busi, config("now", "email"), persons, Map.of("name", busi));
        AdminUtil.sendMessage(busi, config("now", "weixin"), persons, Map.of("name", busi));

        // the unknown account has no e-mail address: the two others get the mail
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(2, mails.length);
        // GreenMail keeps one copy per recipient, so a single mail with both addresses in To
        // counts as two received messages.
        assertEquals("[messu1@almevel.test, messu2@almevel.test]",
                Arrays.toString(mails[0].getRecipients(Message.RecipientType.TO)));
        assertEquals("系统自动通知", mails[0].getSubject());
        // ${name} in the content is replaced by the map's value, here busi.
        assertEquals("您好" + busi, mails[0].getContent());
        // WeChat gets every account; it reports the one missing from its directory, which is only logged
        Map<?, ?> sent = json.readValue(weixinMessage(busi), Map.class);
        // Accounts are joined with '|' into touser.
        assertEquals("messu1|messu2|nosuchuser", sent.get("touser"));
        assertEquals("1000002", sent.get("agentid"));
        // The sends succeeded, so nothing was queued.
        assertEquals(0, queued("status is not null"));
        // each call closes its connections to the stand-in
        long open = 0;
        // In each Linux /proc/net/tcp line, column 2 is the remote address as hex ip:port and
        // column 3 the state, where 01 is ESTABLISHED. 9088 is 2380 in hex, so a line counts when
        // its remote address ends in ":2380" and its state is 01. The header line fails that test.
        for (String table : List.of("/proc/net/tcp", "/proc/net/tcp6")) {
            open += Files.readAllLines(Path.of(table)).stream().map(line -> line.trim().split("\\s+"))
                    .filter(c -> c[2].endsWith(":" + Integer.toHexString(9088).toUpperCase()) && c[3].equals("01")).count();
        }
        assertEquals(0, open);
    }

    @Test
    void failedSendIsQueuedForResend() {
        // no recipient has an address, so the SMTP send fails
        AdminUtil.sendMessage(busi, config("now", "email"), List.of("nosuchuser"), Map.of());
        // A row queued without an attempt holds 3 sends left (see sendTimeRules), so one failed
        // attempt leaves 2, with status '2'.
        assertEquals(1, queued("msgsendtime = 'now' and status = '2' and msgsendextratimes = 2"));
        // the same in working hours
        String worktime = AdminUtil.queryParamValue("WORKTIME");
        // A whole-day window makes a worktime send happen at once, whatever the clock.
        jdbc.update("update sys_noun set nounvalue = '00:00:00~23:59:59' where nounitem = 'WORKTIME'");
        AdminUtil.refreshDict("WORKTIME");
        try {
            AdminUtil.sendMessage(busi, config("worktime", "email"), List.of("nosuchuser"), Map.of());
        } finally {
            jdbc.update("update sys_noun set nounvalue = ? where nounitem = 'WORKTIME'", worktime);
            AdminUtil.refreshDict("WORKTIME");
        }
        assertEquals(1, queued("msgsendtime = 'worktime' and status = '2' and msgsendextratimes = 2"));
    }

    @Test
    void sendTimeRules() {
        // Send time "no" neither sends nor queues.
        AdminUtil.sendMessage(busi, config("no", "email"), List.of("messu1"), Map.of());
        assertEquals(0, smtp.getReceivedMessages().length + queued("status is not null"));

        AdminUtil.sendMessage(busi, config("worktime", "email"), List.of("messu1"), Map.of());
        // The expectation follows the clock. Both ends of the window are exclusive under isAfter
        // and isBefore, so a send inside it goes out at once, and otherwise it is queued with
        // status '0' and 3 sends left.
        String[] worktime = AdminUtil.queryParamValue("WORKTIME").split("~");
        LocalTime now = LocalTime.now();
        boolean inside = now.isAfter(LocalTime.parse(worktime[0])) && now.isBefore(LocalTime.parse(worktime[1]));
        assertEquals(inside ? 1 : 0, smtp.getReceivedMessages().length);
        assertEquals(inside ? 0 : 1, queued("msgsendtime = 'worktime' and status = '0' and msgsendextratimes = 3"));

        // An unknown configuration code throws ServiceException.
        assertThrows(ServiceException.class, () -> AdminUtil.sendMessage(busi, "nosuchconfig", List.of("messu1"), null));
    }

    @Test
    void queuedMessagesAreSentByTheirJob() throws Exception {
        List<String> persons = List.of("messu1", "messu2");
        // a configured send way may start in upper case
        AdminUtil.sendMessage(busi, config("night", "Email"), persons, Map.of("name", busi));
        AdminUtil.sendMessage(busi, config("night", "weixin"), persons, Map.of("name", busi));
        // Send time "night" only queues: both rows have status '0' and 3 sends left.
        assertEquals(2, queued("msgsendtime = 'night' and status = '0' and msgsendextratimes = 3"));

        // The job sends both rows, and each moves to status '1' with 2 sends left.
        runNightJob(() -> queued("status = '1' and msgsendextratimes = 2") == 2);
        assertEquals(2, smtp.getReceivedMessages().length);
        // The job's WeChat send has only the two known accounts.
        assertEquals("messu1|messu2", json.readValue(weixinMessage(busi), Map.class).get("touser"));
    }

    @Test
    void failedResendIsCountedDownAndSpentRowsAreLeft() throws Exception {
        // With the maximum set to 1, a single failed resend uses up the row.
        String failing = config("night", "email");
        jdbc.update("update sys_mess_config set msgsendmaxtimes = 1 where msgconfcode = ?", failing);
        AdminUtil.sendMessage(busi, failing, List.of("nosuchuser"), Map.of());
        // The night job's failed attempt leaves the row at status '2' with 0 sends left.
        runNightJob(() -> queued("status = '2' and msgsendextratimes = 0") == 1);

        // the spent row is no longer picked, so it does not stop a later message
        Thread.sleep(1000);
        // A new message on the same busi is sent by the next job run, while the spent row stays as
        // it is.
        AdminUtil.sendMessage(busi, config("night", "email"), List.of("messu1"), Map.of());
        runNightJob(() -> queued("status = '1'") == 1);
        assertEquals(1, queued("status = '2' and msgsendextratimes = 0"));
    }

    /** Schedules the jobs as at start-up, from the send times configured now, and fires the "night" one. */
    void runNightJob(BooleanSupplier done) throws Exception {
        // The messageSend group is cleared first so startDelaySend can schedule the jobs again
        // from the current send times. Then the night job is fired at once, and the loop polls
        // every 100 ms for up to about 10 s.
        Scheduler scheduler = QuartzManager.getInstance().getScheduler();
        scheduler.deleteJobs(new ArrayList<>(scheduler.getJobKeys(GroupMatcher.jobGroupEquals("messageSend"))));
        messDelayService.startDelaySend();
        scheduler.triggerJob(JobKey.jobKey("night", "messageSend"));
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Saves a configuration with a unique MS code, content "您好${name}", a maximum of 3 sends and
     * the MSGSENDTIME dictionary. The code is recorded for cleanUp and returned for sendMessage.
     */
    String config(String sendtime, String sendway) {
        SysMessConfigModel config = new SysMessConfigModel();
        config.setMsgconfcode("MS" + System.nanoTime());
        config.setMsgconfname("测试");
        config.setMsgsendtime(sendtime);
        config.setMsgsendway(sendway);
        config.setMsgsendcontent("您好${name}");
        config.setMsgsendmaxtimes(3);
        config.setMsgsendtimenounid("MSGSENDTIME");
        messConfigService.save(config);
        codes.add(config.getMsgconfcode());
        return config.getMsgconfcode();
    }

    int queued(String condition) {
        // condition is an SQL fragment joined with "and" to the busid filter, so each count covers
        // only this test's rows.
        return jdbc.queryForObject("select count(*) from sys_mess_delay where busid = ? and " + condition, Integer.class, busi);
    }

    String weixinMessage(String text) {
        // The first message the stub received that contains the text is returned; orElseThrow
        // fails the test when none has arrived.
        return weixin.messages().stream().filter(m -> m.contains(text)).findFirst().orElseThrow();
    }
}
