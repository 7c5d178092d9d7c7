/*
 * Tests the inner-code generator. Codes are maintained through the innercodemanage endpoints or
 * inserted straight into sys_innercode, and AdminUtil.getNextId turns them into ids built from the
 * fixed value, an optional date part and a zero-padded number. Consecutive codes (consecutive '1')
 * keep their number in the table. Non-consecutive codes ('0') draw from a database sequence named
 * SYSINCODE_<code>_SEQ, so cleanUp removes both the row and the sequence in finally blocks. The
 * clear rules restart the number at 1 when the stored madate lies in an earlier day, month or year
 * than the work date.
 */
package com.almevel.noun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.almevel.admin.AdminUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Inner codes through /admin/innercodemanage and AdminUtil.getNextId.
 */
class InnercodeTest extends NounTestBase {

    /**
     * Builds the save form with length 5, fixed value T and add mode. clearrule and the start
     * number are added with put because Map.of rejects nulls.
     */
    private static Map<String, Object> code(String code, String consecutive, String clearrule, Long start) {
        Map<String, Object> m = new HashMap<>(Map.of("sysincode", code, "sysinname", "测试编号", "syslength", 5,
                "consecutive", consecutive, "fixedvalue", "T", "sundataEditType", "add"));
        m.put("clearrule", clearrule);
        m.put("syscurcode", start);
        return m;
    }

    /**
     * Dropping with "if exists" lets consecutive codes, which have no sequence, be cleaned up the
     * same way.
     */
    private void cleanUp(String... codes) {
        for (String c : codes) {
            jdbc.update("delete from sys_innercode where sysincode = ?", c);
            jdbc.execute("drop sequence if exists SYSINCODE_" + c + "_SEQ");
        }
    }

    @Test
    void codesAreSavedListedAndDeleted() throws Exception {
        String token = login("admin");
        String table = unique("TC");
        String seq = unique("TS");
        try {
            // A consecutive code without a start number, and a non-consecutive one whose sequence
            // starts at 40.
            postJson(token, "/admin/innercodemanage/save", code(table, "1", null, null)).andExpect(jsonPath("$.success").value(true));
            postJson(token, "/admin/innercodemanage/save", code(seq, "0", null, 40L));
            // isNotExist answers with a text message when the code is already stored.
            postJson(token, "/admin/innercodemanage/isNotExist", Map.of("sysincode", table)).andExpect(content().string("记录已存在"));
            // Adding the same code again fails on the duplicate key.
            assertRefused("Duplicate", () -> postJson(token, "/admin/innercodemanage/save", code(table, "1", null, null)));
            // The list shows the consecutive flag's display name and sets madate to the work date.
            postJson(token, "/admin/innercodemanage/getDataList", Map.of("sysincode", table, "current", 1, "pageSize", 10))
                    .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.data[0].consecutivename").value("是"))
                    .andExpect(jsonPath("$.data[0].madate").value(AdminUtil.queryWorkDateStr()));
            // A consecutive code saved without a start number shows 0 as its current number.
            postJson(token, "/admin/innercodemanage/getDetail", Map.of("sysincode", table))
                    .andExpect(jsonPath("$.upsyscurcode").value("0"));
            // queryCode reads the sequence value (40) of a non-consecutive code and refuses a
            // consecutive one.
            postJson(token, "/admin/innercodemanage/queryCode", Map.of("sysincode", seq)).andExpect(content().string("40"));
            assertRefused("不是非连续型序号", () -> postJson(token, "/admin/innercodemanage/queryCode", Map.of("sysincode", table)));

            // Without sundataEditType the save acts as an update, restarting the sequence at 7, so
            // the next id is T plus 7 padded to five digits.
            Map<String, Object> restart = code(seq, "0", null, 7L);
            restart.remove("sundataEditType");
            postJson(token, "/admin/innercodemanage/save", restart);
            assertEquals("T00007", AdminUtil.getNextId(seq));

            // delete takes a list of codes, and getDetail then answers with an empty body.
            postJson(token, "/admin/innercodemanage/delete", List.of(Map.of("sysincode", table), Map.of("sysincode", seq)));
            postJson(token, "/admin/innercodemanage/getDetail", Map.of("sysincode", table)).andExpect(content().string(""));
        } finally {
            cleanUp(table, seq);
        }
    }

    @Test
    void consecutiveCodesFollowOnAndBlocksAreReserved() {
        String c = unique("TC");
        try {
            // Length 3, current number 998, a yyyyMM date part and fixed value X.
            jdbc.update("insert into sys_innercode (sysincode, sysinname, syslength, syscurcode, consecutive, autorule, fixedvalue, madate) "
                    + "values (?, '测试', 3, 998, '1', 'yyyyMM', 'X', ?)", c, AdminUtil.queryWorkDateStr());
            String month = AdminUtil.queryWorkDateStr().substring(0, 7).replace("-", "");
            // 998 + 1 gives 999, placed after X and the work date's year and month.
            assertEquals("X" + month + "999", AdminUtil.getNextId(c));
            // the last syslength digits are kept; a block of 3 returns its first id
            assertEquals("X" + month + "000", AdminUtil.getNextId(c, 3));
            // The counter continues from 1002: 1003 keeps its last three digits, and the given
            // prefix takes the place of both X and the date part.
            assertEquals("PRE003", AdminUtil.getNextId(c, "PRE"));
        } finally {
            cleanUp(c);
        }
    }

    /** Next number of a code whose stored number is 5 and whose last use was on madate. */
    private long nextAfter(String c, String madate) {
        jdbc.update("update sys_innercode set syscurcode = 5, madate = ? where sysincode = ?", madate, c);
        return Long.parseLong(AdminUtil.getNextId(c).substring(1));
    }

    @Test
    void clearRulesRestartTheNumberInANewDayMonthOrYear() {
        String day = unique("TD");
        String month = unique("TM");
        String year = unique("TY");
        String seq = unique("TQ");
        String work = AdminUtil.queryWorkDateStr();
        String y = work.substring(0, 4);
        // The same month and day one year earlier.
        String lastYear = (Integer.parseInt(y) - 1) + work.substring(4);
        // Day 01 or 02 of the work month, whichever differs from the work day.
        String otherDaySameMonth = work.substring(0, 8) + (work.endsWith("-01") ? "02" : "01");
        // January 1 or December 31 of the work year, whichever lies in a different month.
        String otherMonthSameYear = y + (work.startsWith(y + "-12") ? "-01-01" : "-12-31");
        try {
            for (String[] row : new String[][] { { day, "day", "1" }, { month, "month", "1" }, { year, "year", "1" },
                    { seq, "day", "0" } }) {
                // Each code has length 4, number 0, fixed value N and madate set to the work date;
                // the last one is non-consecutive.
                jdbc.update("insert into sys_innercode (sysincode, sysinname, syslength, syscurcode, clearrule, consecutive, fixedvalue, madate) "
                        + "values (?, '测试', 4, 0, ?, ?, 'N', ?)", row[0], row[1], row[2], work);
            }
            assertEquals(6, nextAfter(day, work));
            assertEquals(1, nextAfter(day, otherDaySameMonth));
            // After a restart, madate is written back as the work date.
            assertEquals(work, jdbc.queryForObject("select madate from sys_innercode where sysincode = ?", String.class, day));
            assertEquals(6, nextAfter(month, otherDaySameMonth));
            assertEquals(1, nextAfter(month, lastYear));
            assertEquals(6, nextAfter(year, otherMonthSameYear));
            assertEquals(1, nextAfter(year, lastYear));

            // non-consecutive: the sequence is recreated at 1 when the day changes
            jdbc.execute("create sequence SYSINCODE_" + seq + "_SEQ start with 20 minvalue 1 increment by 1 nocache");
            // The sequence starts at 20, so two calls give 20 and 21, padded to four digits.
            assertEquals("N0020", AdminUtil.getNextId(seq));
            assertEquals("N0021", AdminUtil.getNextId(seq));
            jdbc.update("update sys_innercode set madate = ? where sysincode = ?", lastYear, seq);
            // With madate a year back, the day rule recreates the sequence, so the next id is 1.
            assertEquals("N0001", AdminUtil.getNextId(seq));
            // A non-consecutive code hands out only one id per call.
            assertRefused("非连续类序号每次只能取一个", () -> AdminUtil.getNextId(seq, 2));
        } finally {
            cleanUp(day, month, year, seq);
        }
    }
}
