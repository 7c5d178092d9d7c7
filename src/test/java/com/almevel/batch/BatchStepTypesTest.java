/*
 * Builds one batch holding a step of each type under root r, runs it on an old day, and checks
 * each step's effect in the database. The second test checks how shell output is read and how a
 * load into a missing table fails. Files for the load steps are written under the per-day data
 * directory before each run and deleted in finally; the procedure and user are removed there too,
 * since the base class tracks only tables and parameters.
 */
package com.almevel.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.batchmanage.batchService.ShellRPCUtil;
import com.almevel.common.util.CipherUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

/**
 * Job 4, every step type through BatchTools.doExecStep: a SQL step with each statement type, a local shell step, the
 * Java-bean steps, and a data-load step loading a two-row file (batch.properties, BATCHSTARTMODE=db).
 */
class BatchStepTypesTest extends BatchRunTestBase {

    @Test
    void everyStepTypeRuns() throws Exception {
        // an old date: the log clean-up only removes logs older than 30 days before it
        String day = "2000-02-15";
        String t = table("sql");
        String cleared = table("clear");
        String loaded = table("load");
        String proc = r + "_p";
        // Old row for the clear step; only the procedure's row is expected afterwards, which shows
        // that clear ran before callProc.
        jdbc.update("insert into " + cleared + " values ('old', 0)");
        jdbc.execute("create procedure " + proc + "() insert into " + cleared + " values ('proc', 9)");
        // Directory per head org and day; step 02's shell test passes only if ${workDate} becomes
        // this day.
        File dataDir = new File("/tmp/almevel/batchdata/ALL/" + day);
        File sysDir = new File(dataDir, "data/sys");
        sysDir.mkdirs();
        // Two quoted rows with an empty .ok file beside them, expected back as x:1 and y:2.
        Files.writeString(new File(sysDir, loaded + ".txt").toPath(), "\"x\",1\n\"y\",2\n");
        Files.writeString(new File(sysDir, loaded + ".ok").toPath(), "");
        // A user with no psw, for the password initialisation step.
        jdbc.update("insert into sys_user (account, loginname, cnname, userstate, orgcode) values (?, ?, '新用户', '1',"
                + " '100000')", r, r);
        // Log row for cleanLogService to remove.
        jdbc.update("insert into sys_batchlogs (batchdate, batchid, msg) values ('2000-01-01', ?, 'old')", batch);
        // Relation under ZZ, expected to be gone after the rebuild.
        jdbc.update("insert into sys_orgrelational (orgcode, underorg) values ('ZZ', ?)", r);
        try {
            step("", null, "inexecutable", null, null);
            step("01", "", "sql", null, null);
            // The query's columns n and d fill ${n} and ${d} in the next statement: 2 and 'q' give
            // an insert of ('q', 2), read back as q:2.
            sql("01", 1, "query", "select 2 n, 'q' d");
            sql("01", 2, "update", "insert into " + t + " values ('${d}', ${n})");
            sql("01", 3, "clear", cleared);
            sql("01", 4, "runstats", t);
            sql("01", 5, "callProc", proc + "()");
            step("02", "", "shell", "test -d /tmp/almevel/batchdata/ALL/${workDate}", null);
            step("03", "", "java", "refreshOrgDict", null);
            step("04", "", "java", "orgRelationalRebuildService", null);
            step("05", "", "java", "userPasswordInitService", null);
            step("06", "", "java", "cleanLogService", null);
            // The argument is the folder under data and the table, matching data/sys/<table>.txt.
            step("07", "", "dataload", "sys " + loaded, null);
            batch(batch, "ALL", null, "", "01", "02", "03", "04", "05", "06", "07");

            start(day, batch, "ALL");
            awaitWhole(day, batch, "ALL", "success");
            assertEquals(List.of("q:2"), jdbc.queryForList("select concat(d, ':', n) from " + t, String.class));
            assertEquals(List.of("proc:9"), jdbc.queryForList("select concat(d, ':', n) from " + cleared, String.class));
            assertEquals(0, jdbc.queryForObject("select count(*) from sys_orgrelational where underorg = ?",
                    Integer.class, r));
            assertEquals(1, jdbc.queryForObject("select count(*) from sys_orgrelational where orgcode = '000000'"
                    + " and underorg = '100000'", Integer.class));
            // Password expected as the SM3 digest of the account plus INITPASSWORD.
            assertEquals(CipherUtil.digest(r + AdminUtil.queryParamValue("INITPASSWORD"), "SM3"),
                    jdbc.queryForObject("select psw from sys_user where account = ?", String.class, r));
            assertEquals(0, jdbc.queryForObject("select count(*) from sys_batchlogs where batchid = ? and msg = 'old'",
                    Integer.class, batch));
            assertEquals(List.of("x:1", "y:2"), jdbc.queryForList("select concat(d, ':', n) from " + loaded
                    + " order by n", String.class));
        } finally {
            // Cleans up what the base class does not track.
            jdbc.execute("drop procedure if exists " + proc);
            jdbc.update("delete from sys_user where account = ?", r);
            FileSystemUtils.deleteRecursively(dataDir);
        }
    }

    @Test
    void muchOutputAndAFailedLoad() throws Exception {
        File script = File.createTempFile("noisy", ".sh");
        // The script writes 100000 bytes to stderr before its stdout line.
        Files.writeString(script.toPath(), "head -c 100000 /dev/zero >&2; echo ok\n");
        // Both localexe overloads must return within 20 seconds with stdout "ok\n" and all 100000
        // stderr characters; the preemptive timeout turns a hang into a failure instead of a
        // blocked run.
        for (Map<String, Object> out : assertTimeoutPreemptively(Duration.ofSeconds(20), () -> List.of(ShellRPCUtil
                .localexe(new String[] { "sh", script.getPath() }), ShellRPCUtil.localexe("sh " + script.getPath())))) {
            assertEquals("ok\n", out.get("outStr"));
            assertEquals(100000, ((String) out.get("outErr")).length());
        }
        script.delete();

        String day = "2000-02-16";
        // Named but never created, so the load of step 02 fails.
        String missing = laterTable("none");
        File dataDir = new File("/tmp/almevel/batchdata/ALL/" + day);
        File sysDir = new File(dataDir, "data/sys");
        sysDir.mkdirs();
        Files.writeString(new File(sysDir, missing + ".txt").toPath(), "\"x\",1\n");
        Files.writeString(new File(sysDir, missing + ".ok").toPath(), "");
        try {
            // The same volume on stdout from a step, which must still end in success.
            step("01", null, "shell", "head -c 100000 /dev/zero", null);
            step("02", null, "dataload", "sys " + missing, null);
            batch(batch, "ALL", null, "01", "02");
            start(day, batch, "ALL");
            awaitStep(day, "01", "success");
            awaitStep(day, "02", "error");
            assertTrue(msg(day, "02").contains("导入数据失败"), msg(day, "02"));
        } finally {
            FileSystemUtils.deleteRecursively(dataDir);
        }
    }
}
