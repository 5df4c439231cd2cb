/*
 * Lenient readers over org.json objects. The getters accept a null object or a missing key and
 * return a default instead of throwing, and they turn numeric text into a number where a number is
 * asked for. One shared Gson instance backs the fromJson and toJson helpers.
 */
package com.telvivo.sztw.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 读取工具：取值时缺少字段不抛异常，给出默认值
 */
public class JSONUtil {
    /**
     * Gson instances are thread-safe, so one static instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    private JSONUtil() {
    }

    public static Gson getGson() {
        return GSON;
    }

    /**
     * @return 数字或数字文本的整数值；缺少、null 或不是数字时为 0
     */
    public static int getInt(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Numeric text is parsed first as an integer and then as a double truncated toward zero.
        // So "12" gives 12, " 12.7 " gives 12 and "abc" gives 0; a Boolean or nested object also
        // gives 0.
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                try {
                    return (int) Double.parseDouble(((String) value).trim());
                } catch (NumberFormatException e2) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * @return 数字或数字文本的长整数值；缺少、null 或不是数字时为 0
     */
    public static long getLong(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                try {
                    // Same fallback as getInt. A double outside the long range is clamped to
                    // Long.MAX_VALUE or Long.MIN_VALUE by the cast.
                    return (long) Double.parseDouble(((String) value).trim());
                } catch (NumberFormatException e2) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * @return 字段的文本：数字转成文本（1 -> "1"），对象和数组为其 JSON 文本；缺少或 null 时为 ""
     */
    public static String getString(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        // opt returns JSONObject.NULL for an explicit JSON null, which would otherwise print as
        // "null". Both that case and a missing key give "".
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        return value.toString();
    }

    /**
     * @return 字段的对象，缺少或不是对象时为 null
     */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    /**
     * @return 字段的数组；缺少或不是数组时为空数组，调用者可直接 toString()
     */
    public static JSONArray getJSONArray(JSONObject json, String key) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        // Returns a new empty array rather than null, so adding to it leaves json unchanged.
        return array != null ? array : new JSONArray();
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * 用于泛型类型，如 new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType()
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * 缩进格式的 JSON 文本，用于日志
     */
    public static String prettyPrintJsonString(int indent, JSONObject json) {
        if (json == null) {
            return "null";
        }
        try {
            // toString(indent) declares JSONException, so the compact form is the fallback.
            return json.toString(indent);
        } catch (JSONException e) {
            return json.toString();
        }
    }
}
