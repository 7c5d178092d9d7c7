/*
 * Checks the workday calendar. The holidaymanage endpoints initialise a year with its weekends as
 * holidays and switch chosen days between holiday and workday. AdminUtil's day counts and workday
 * additions are then checked against that calendar. The year under test is the year of the current
 * work date, and the expected values are computed locally with java.time through the weekend and
 * firstMonday helpers.
 */
package com.almevel.noun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almevel.admin.AdminUtil;
import com.almevel.common.util.SystemUtil;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The calendar of workdays through /admin/holidaymanage and AdminUtil's counts.
 */
class HolidayTest extends NounTestBase {

    /**
     * Only Saturday and Sunday count as weekend.
     */
    private static boolean weekend(LocalDate d) {
        return d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
    }

    /** The first Monday of the year. */
    private static LocalDate firstMonday(String year) {
        // The loop steps forward at most six days from the first of January.
        LocalDate d = LocalDate.parse(year + "-01-01");
        while (d.getDayOfWeek() != DayOfWeek.MONDAY) {
            d = d.plusDays(1);
        }
        return d;
    }

    @Test
    @SuppressWarnings("unchecked")
    void aYearIsInitialisedAndDaysAreSwitched() throws Exception {
        String token = login("admin");
        String year = AdminUtil.queryWorkDateStr().substring(0, 4);
        Locale own = Locale.getDefault();
        Locale.setDefault(Locale.US); // the weekends do not rest on the default locale
        Map<String, Object> answer;
        try {
            answer = json.readValue(postParams(token, "/admin/holidaymanage/insert", "year", year), Map.class);
        } finally {
            // The default locale is restored in finally, so other tests keep their own.
            Locale.setDefault(own);
        }
        // The holiday list may hold days of other years, so the count is filtered by year, while
        // every listed day must be a weekend day.
        List<String> holidays = (List<String>) answer.get("holiday");
        // datesUntil excludes its end, so this walks exactly the days of the year.
        long weekends = LocalDate.parse(year + "-01-01").datesUntil(LocalDate.parse((Integer.parseInt(year) + 1) + "-01-01"))
                .filter(HolidayTest::weekend).count();
        assertEquals(weekends, holidays.stream().filter(d -> d.startsWith(year)).count());
        assertTrue(holidays.stream().allMatch(d -> weekend(LocalDate.parse(d))));
        // isExist answers plain text, and 1901 stands for a year that was never initialised.
        assertEquals("true", postParams(token, "/admin/holidaymanage/isExist", "year", year));
        assertEquals("false", postParams(token, "/admin/holidaymanage/isExist", "year", "1901"));

        String monday = firstMonday(year).toString();
        String tuesday = firstMonday(year).plusDays(1).toString();
        // Flag 0 marks both weekdays as holidays, and the answer counts the two days changed.
        assertEquals("{\"count\":2}", postParams(token, "/admin/holidaymanage/upFlag", "flag", "0", "seldays", monday + "," + tuesday));
        // init returns the holidays, now including both days, together with the earliest year and
        // the work date.
        Map<String, Object> init = json.readValue(postParams(token, "/admin/holidaymanage/init"), Map.class);
        assertTrue(((List<String>) init.get("holiday")).containsAll(List.of(monday, tuesday)));
        assertEquals(year, init.get("minyear"));
        assertEquals(AdminUtil.queryWorkDateStr(), init.get("workdate"));
        assertFalse(new AdminUtil().isWorkday(monday));
        // Flag 1 turns both days back into workdays, so the yearly workday count in the other test
        // still holds.
        postParams(token, "/admin/holidaymanage/upFlag", "flag", "1", "seldays", monday + "," + tuesday);
        assertTrue(new AdminUtil().isWorkday(monday));
    }

    @Test
    void workdaysAreCountedAndAdded() throws Exception {
        String token = login("admin");
        String year = AdminUtil.queryWorkDateStr().substring(0, 4);
        // The year is initialised again so that this test does not depend on test order.
        postParams(token, "/admin/holidaymanage/insert", "year", year);
        AdminUtil util = new AdminUtil();
        LocalDate monday = firstMonday(year);
        String friday = monday.plusDays(4).toString();
        String nextMonday = monday.plusDays(7).toString();
        // Monday to next Monday holds 6 workdays; next Monday is the 5th workday after Monday
        assertEquals(6, util.calWorkdayDays(monday.toString(), nextMonday));
        // calWorkdayNum does not count the start day, so it gives one less than calWorkdayDays for
        // the same range.
        assertEquals(5, util.calWorkdayNum(monday.toString(), nextMonday));
        // One workday after Friday skips Saturday and Sunday.
        assertEquals(nextMonday, util.addWorkday(friday, 1));
        assertEquals(nextMonday, util.addWorkday(monday.toString(), 5));
        // the query of the other database types
        String dbType = SystemUtil.getDbType();
        // dbType is a static field of SystemUtil, switched by reflection and restored in finally
        // because every other caller shares it.
        ReflectionTestUtils.setField(SystemUtil.class, "dbType", "oracle");
        try {
            assertEquals(nextMonday, util.addWorkday(friday, 1));
        } finally {
            ReflectionTestUtils.setField(SystemUtil.class, "dbType", dbType);
        }
        // Five days after Monday is Saturday.
        assertFalse(util.isWorkday(monday.plusDays(5).toString()));
        long workdays = LocalDate.parse(year + "-01-01").datesUntil(LocalDate.parse((Integer.parseInt(year) + 1) + "-01-01"))
                .filter(d -> !weekend(d)).count();
        // From the first to the last day of the year, every weekday is counted, which holds only
        // while no weekday is flagged as a holiday.
        assertEquals(workdays, util.calWorkdayDays(year + "-01-01", year + "-12-31"));
        // A start after the end is refused.
        assertRefused("开始日期不能晚于结束日期", () -> util.calWorkdayDays(nextMonday, friday));
    }
}
