/*
 * Static date helpers that parse yyyy-MM-dd and yyyy-MM-dd HH:mm:ss strings, format Dates back to
 * those patterns, and shift or truncate dates with Calendar in the default time zone. A bad date
 * string surfaces as IllegalArgumentException, and a bad date-time string as ServiceException.
 */
package com.almevel.common.util;

import com.almevel.common.exception.ServiceException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类，日期格式 yyyy-MM-dd，时间格式 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * yyyy-MM-dd 转日期，格式不对时抛出 IllegalArgumentException
     */
    public static java.sql.Date strToDate(String str) {
        // Surrounding spaces are trimmed first, and valueOf also accepts a one-digit month or day.
        return java.sql.Date.valueOf(str.trim());
    }

    public static Date strToDateTime(String str) {
        try {
            // A new SimpleDateFormat is made for each call because instances are not thread-safe;
            // parse stops once the pattern is matched, so trailing text is ignored.
            return new SimpleDateFormat(DATETIME_PATTERN).parse(str);
        } catch (ParseException e) {
            throw new ServiceException("时间格式错误:" + str, e);
        }
    }

    public static String dateToStr(Date date) {
        return dateToStr(date, DATE_PATTERN);
    }

    public static String dateToStr(Date date, String pattern) {
        // A null date gives null rather than an exception.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String dateTimeToStr(Date date) {
        return dateToStr(date, DATETIME_PATTERN);
    }

    public static String getCurTime() {
        return dateTimeToStr(new Date());
    }

    public static String getcurDate() {
        return dateToStr(new Date());
    }

    public static String getYearStr(Date date) {
        return dateToStr(date, "yyyy");
    }

    /**
     * 把 yyyyMMdd、yyyy/MM/dd 等写法统一为 yyyy-MM-dd
     */
    public static String dateStrFormat(String str) {
        String digits = str.replaceAll("[^0-9]", "");
        // Eight digits, as from yyyyMMdd or yyyy/MM/dd, are split 4-2-2 directly; other inputs,
        // such as yyyy-M-d with single-digit parts, go through strToDate and come back
        // zero-padded.
        if (digits.length() == 8) {
            return digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6);
        }
        return dateToStr(strToDate(str));
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries into larger fields, so one day after 31 December lands on 1 January
        // of the next year, and one year after 29 February gives 28 February.
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date calDay(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    public static Date calDay(String date, int days) {
        return calDay(strToDate(date), days);
    }

    public static Date calYear(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    public static Date nextDay(Date date) {
        return calDay(date, 1);
    }

    public static Date nextDay(String date) {
        return calDay(date, 1);
    }

    public static Date nextYear(Date date) {
        return calYear(date, 1);
    }

    /**
     * 所在年的1月1日
     */
    public static Date curYearBegin(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 所在年的12月31日
     */
    public static Date curYearEnd(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The time is 00:00:00.000, the start of 31 December rather than its end.
        calendar.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER, 31, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
