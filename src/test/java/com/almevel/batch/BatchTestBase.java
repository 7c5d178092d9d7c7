package com.almevel.batch;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.almevel.WebTestBase;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Batch test data: a step tree (root R that cannot run; sql steps R01 and R02; java step R03 on condition
 * "R01 &amp;&amp; R02") and a root java step RZ, in task group G of batch B; runs of B on chosen dates for head org 'ALL'.
 * Every key starts with a fresh prefix and is removed after each test.
 */
abstract class BatchTestBase extends WebTestBase {

    @Autowired
    protected JdbcTemplate jdbc;

    /** Root step id, also the prefix of every key of the test. */
    protected final String r = "T" + UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
    protected final String batch = r + "B";
    protected final String group = r + "G";

    /** The steps, the batch, its task group and the sql of the sql steps. */
    protected void defineBatch() {
        jdbc.update("insert into sys_batchcontrol (stepid, stepname, superstep, runtype, methodimpls, conditions, implcycle,"
                + " stepstate, priority) values (?, '测试根', null, 'inexecutable', null, null, 'day', '1', 0),"
                + " (?, '取数', ?, 'sql', null, null, 'day', '1', 1), (?, '汇总', ?, 'sql', null, null, 'day', '1', 2),"
                + " (?, '切日', ?, 'java', 'updateSystemDate', ?, 'day', '1', 3),"
                + " (?, '独立', null, 'java', 'cleanLogService', null, 'day', '1', 4)",
                r, r + "01", r, r + "02", r, r + "03", r, r + "01 && " + r + "02", r + "Z");
        jdbc.update("insert into sys_batchrunsql (stepid, orderno, sqltype, runsql) values (?, 1, 'query', 'select 1 n'),"
                + " (?, 2, 'update', 'update sys_noun set nounorder = nounorder where 1 = 0')", r + "01", r + "01");
        jdbc.update("insert into sys_batchinfo (batchid, batchname) values (?, '测试批次')", batch);
        jdbc.update("insert into sys_batchgroupinfo (batchgroupid, batchgroupname) values (?, '测试任务组')", group);
        jdbc.update("insert into sys_batchgrouprela (batchid, batchgroupid) values (?, ?)", batch, group);
        for (String step : new String[] { r, r + "01", r + "02", r + "03", r + "Z" }) {
            jdbc.update("insert into sys_batchgrpsteprela (batchgroupid, stepid) values (?, ?)", group, step);
        }
    }

    /**
     * A run of the batch on the date: the whole row with its status, then one row per step given as id suffix,
     * status and duration in ms (null: not timed); the root's row is ready.
     */
    protected void run(String date, String wholeStatus, Object... steps) {
        jdbc.update("insert into sys_batchwholerunstate (batchdate, batchid, headorgcode, batchstatus, begintime, runtype)"
                + " values (?, ?, 'ALL', ?, concat(?, ' 01:00:00'), 'nonappHand')", date, batch, wholeStatus, date);
        jdbc.update("insert into sys_batchsteprunstate (batchdate, batchid, headorgcode, stepid, stepstatus)"
                + " values (?, ?, 'ALL', ?, 'ready')", date, batch, r);
        for (int i = 0; i < steps.length; i += 3) {
            jdbc.update("insert into sys_batchsteprunstate (batchdate, batchid, headorgcode, stepid, stepstatus, begintime,"
                    + " endtime, duration) values (?, ?, 'ALL', ?, ?, concat(?, ' 01:00:00'), concat(?, ' 01:00:09'), ?)",
                    date, batch, r + steps[i], steps[i + 1], date, date, steps[i + 2]);
        }
    }

    protected String stepStatus(String date, String suffix) {
        return jdbc.queryForObject("select stepstatus from sys_batchsteprunstate where batchdate = ? and batchid = ?"
                + " and headorgcode = 'ALL' and stepid = ?", String.class, date, batch, r + suffix);
    }

    @AfterEach
    void removeTestData() {
        for (String table : new String[] { "sys_batchcontrol", "sys_batchrunsql", "sys_batchgrpsteprela" }) {
            jdbc.update("delete from " + table + " where stepid like ?", r + "%");
        }
        for (String table : new String[] { "sys_batchinfo", "sys_batchgrouprela", "sys_batchsteprunstate",
                "sys_batchwholerunstate", "sys_batchlogs" }) {
            jdbc.update("delete from " + table + " where batchid like ?", r + "%");
        }
        jdbc.update("delete from sys_batchgroupinfo where batchgroupid like ?", r + "%");
    }

    /** JSON answer of a POST with a JSON body. */
    protected <T> T answer(String token, String url, Object body, Class<T> type) throws Exception {
        String text = postJson(token, url, body).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString();
        return json.readValue(text, type);
    }
}
