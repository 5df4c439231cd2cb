/*
 * Reads and writes strings in one private preferences file shared by all callers, including Utils
 * for its saved device id.
 */
package com.telvivo.sztw.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences 读写
 */
public class PreferencesUtils {
    private static final String PREFERENCE_NAME = "sztw";

    /**
     * 登录后服务器给的token，为空表示未登录
     */
    public static final String KEY_TOKEN = "token";

    /**
     * 用户信息（get_user_info 返回的 data，JSON 文本）
     */
    public static final String KEY_USER_INFO = "user_info";

    private PreferencesUtils() {
    }

    /**
     * @return 保存的值，没有时为 null
     */
    public static String getString(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but a getString right after it already sees
        // the new value in memory.
        settings.edit().putString(key, value).apply();
    }
}
