/*
 * Converts objects to JSON and JSON objects to maps with one shared Jackson ObjectMapper, wrapping
 * failures in ServiceException.
 */
package com.almevel.common.util;

import com.almevel.common.exception.ServiceException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * JSON 与对象互转
 */
public class JsonUtil {

    /**
     * The mapper is shared across threads; ObjectMapper is thread-safe once configured, and this
     * one keeps its defaults.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toJSONString(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new ServiceException("对象转换JSON失败", e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> jsonToMap(String json) {
        try {
            // Nested values come back as Jackson's default types, such as LinkedHashMap,
            // ArrayList, String and Integer.
            return MAPPER.readValue(json, Map.class);
        } catch (JsonProcessingException e) {
            throw new ServiceException("JSON转换失败:" + json, e);
        }
    }
}
