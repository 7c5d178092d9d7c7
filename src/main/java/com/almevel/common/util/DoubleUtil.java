/*
 * Formats, parses and calculates with decimal numbers. Formatting first moves values 0.0000001
 * away from zero through init before DecimalFormat rounds them. The string-based add, subtract,
 * multiply and divide use BigDecimal and return plain strings without trailing zeros.
 */
package com.almevel.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 浮点类型辅助类
 */
public class DoubleUtil {
    /**
     * 将double转换成Str
     */
    public static String doubleToStr(double i, String format) {
        // DecimalFormat rounds half-even, so 0.125 alone gives "0.12", but nudged to 0.1250001 it
        // gives "0.13".
        i = init(i);
        return new DecimalFormat(format).format(i);
    }

    /**
     * 将double转换成Str，保留两位小数。
     */
    public static String doubleToStr(double i) {
        return doubleToStr(i, "#0.00");
    }

    /**
     * 将double转换Stirng，保留两位小数，并且带千分位
     */
    public static String doubleToCommaStr(double i) {
        return doubleToStr(i, "###,##0.00");
    }

    /**
     * Commas in strings are stripped, so "1,234.5" gives 1234.5, while an unparseable string
     * throws NumberFormatException. null, other types, NaN and infinities give 0.
     */
    public static double getDoubleValue(Object object) {
        if (object == null)
            return 0.0;

        double d = 0.0;
        if (object instanceof BigDecimal)
            d = ((BigDecimal) object).doubleValue();
        else if (object instanceof Double)
            d = (double) object;
        else if (object instanceof Integer)
            d = (int) object;
        else if (object instanceof Number)
            d = ((Number) object).doubleValue();
        else if (object instanceof String)
            d = Double.parseDouble(object.toString().replaceAll(",", ""));

        if (Double.isNaN(d) || Double.isInfinite(d))
            d = 0;
        return d;
    }

    public static double moneyTran(double i) {
        return Double.parseDouble(doubleToStr(i));
    }

    /**
     * len zeros form an integer pattern with no fraction: 12.6 with len 3 gives "013".
     */
    public static String moneyDelFraction(double i, int len) {
        i = init(i);
        String format = "";
        for (int j = 0; j < len; j++)
            format += "0";
        return new DecimalFormat(format).format(i);
    }

    private static double init(double i) {
        if (i >= 0)
            i += 0.0000001;
        else
            i -= 0.0000001;
        return i;
    }

    public static boolean isInteger(double num) {
        if (num % 1 == 0)
            return true;
        return false;
    }

    public static String doubleAdd(String num1, String num2) {
        // toPlainString avoids exponent form: "1.50" plus "98.50" strips to 1E+2 but prints "100".
        return new BigDecimal(num1).add(new BigDecimal(num2)).stripTrailingZeros().toPlainString();
    }

    public static String doubleSubtract(String num1, String num2) {
        return new BigDecimal(num1).subtract(new BigDecimal(num2)).stripTrailingZeros().toPlainString();
    }

    public static String doubleMultiply(String num1, String num2) {
        return new BigDecimal(num1).multiply(new BigDecimal(num2)).stripTrailingZeros().toPlainString();
    }

    public static String doubleDivide(String num1, String num2) {
        // Keeps 17 decimals rounding away from zero: "1" / "3" gives "0.33333333333333334". A zero
        // divisor throws ArithmeticException.
        return new BigDecimal(num1).divide(new BigDecimal(num2), 17, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString();
    }

    public static void main(String[] args) {
        double d = 1234.5678;
        System.out.println("doubleToStr:" + new DecimalFormat("000000").format(d));

        double s = 1253.55;
        double s1 = 1111;
        System.out.println(s + "-" + isInteger(s));
        System.out.println(s1 + "-" + isInteger(s1));
    }
}
