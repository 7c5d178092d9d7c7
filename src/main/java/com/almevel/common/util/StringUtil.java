/*
 * Static string helpers for emptiness checks, ${key} template substitution, map and list
 * conversion, Chinese-character detection, zero padding, HTML and XML unescaping through
 * commons-lang3, and hex or Base64 encoding of bytes.
 */
package com.almevel.common.util;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * Captures the key up to the first closing brace, so keys cannot contain '}' and placeholders
     * do not nest.
     */
    private static final Pattern PARAM_PATTERN = Pattern.compile("\\$\\{([^}]+)\\}");
    /**
     * Covers the basic CJK Unified Ideographs range; find matches one such character anywhere in
     * the string.
     */
    private static final Pattern CHINESE_PATTERN = Pattern.compile("[\\u4e00-\\u9fa5]");

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 将模板中的 ${key} 替换为参数值，参数中没有的 key 原样保留，值为 null 时替换为空串
     */
    public static String replaceParam(String template, Map<String, ?> params) {
        if (template == null || params == null) {
            return template;
        }
        Matcher matcher = PARAM_PATTERN.matcher(template);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            String key = matcher.group(1);
            // Example: "a${x}b${y}" with x=1 gives "a1b${y}"; quoteReplacement keeps '$' and '\'
            // in values from being read as group references.
            String value = params.containsKey(key) ? String.valueOf(params.get(key) == null ? "" : params.get(key)) : matcher.group();
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static Map<String, String> toStringMap(Map<String, Object> map) {
        // Returns a new map; null input gives an empty one, and null values stay null.
        Map<String, String> result = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                result.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
            }
        }
        return result;
    }

    /**
     * 以逗号连接
     */
    public static String listToString(List<String> list) {
        return list == null ? "" : String.join(",", list);
    }

    public static boolean containsChinese(String str) {
        return str != null && CHINESE_PATTERN.matcher(str).find();
    }

    /**
     * 左补0至指定长度
     */
    public static String addZero(String str, int length) {
        // Strings already at or beyond the length come back unchanged, and null stays null.
        return StringUtils.leftPad(str, length, '0');
    }

    public static String unescapeHtml(String str) {
        return StringEscapeUtils.unescapeHtml4(str);
    }

    public static String unescapeXml(String str) {
        return StringEscapeUtils.unescapeXml(str);
    }

    /**
     * 字节转十六进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02x formats a negative byte as unsigned, so -1 gives "ff" and each byte takes
            // exactly two characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * 字节转 Base64 字符串
     */
    public static String bytesToBase64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Base64 字符串转字节
     */
    public static byte[] base64ToBytes(String str) {
        // Uses the basic alphabet, so URL-safe or otherwise invalid input throws
        // IllegalArgumentException.
        return Base64.getDecoder().decode(str);
    }
}
