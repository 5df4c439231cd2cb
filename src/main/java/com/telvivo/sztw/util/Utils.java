/*
 * Static helpers used across the app. They cover regex checks for phone number, password and code
 * input, relative and absolute date text, a device id that falls back to a UUID saved through
 * PreferencesUtils, lenient number parsing, and phone masking.
 */
package com.telvivo.sztw.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 通用工具：输入校验、日期格式化、尺寸换算
 */
public class Utils {
    /**
     * Preferences key under which getDeviceId stores its fallback UUID.
     */
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * 中国大陆手机号：1 开头，第二位 3-9，共 11 位数字
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 密码：6-16 位字母、数字或下划线
     */
    private static final Pattern PASSWORD = Pattern.compile("^\\w{6,16}$");
    /**
     * 短信验证码：4-6 位数字
     */
    private static final Pattern VERIFICATION_CODE = Pattern.compile("^\\d{4,6}$");

    /**
     * Millisecond units for getReleaseTime. The L suffix keeps the products in long arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private Utils() {
    }

    /**
     * @return null 或长度为 0 时为 true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isPasswordCorrect(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isVerificationCodeCorrect(String code) {
        return code != null && VERIFICATION_CODE.matcher(code).matches();
    }

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 1.5, 10 dp gives 15,
        // and 3 dp gives 4.5 + 0.5, so 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 设备标识：优先用 ANDROID_ID；取不到时生成一个 UUID 并保存，以后一直用它
     */
    public static String getDeviceId(Context context) {
        // Only when ANDROID_ID is null or empty is a UUID generated and stored. Later calls then
        // return that same stored value.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String saved = PreferencesUtils.getString(context, KEY_DEVICE_ID);
        if (TextUtils.isEmpty(saved)) {
            saved = UUID.randomUUID().toString();
            PreferencesUtils.putString(context, KEY_DEVICE_ID, saved);
        }
        return saved;
    }

    /**
     * 发布时间的相对说法：刚刚、N分钟前、N小时前、N天前（一周内），更早的显示日期
     */
    public static String getReleaseTime(Date date) {
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        // Each unit is rounded down: 90 minutes gives "1小时前", 47 hours gives "1天前", and 7 days or
        // more falls back to yyyy-MM-dd. A future date gives a negative difference and so "刚刚".
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        return DateToStr(date, "yyyy-MM-dd");
    }

    /**
     * 距离 date 还剩的时间，形如 "01:05:09"（小时可超过 24）；已过去时为 "00:00:00"
     */
    public static String getDifferenceTime(Date date) {
        long diff = date == null ? 0 : date.getTime() - System.currentTimeMillis();
        if (diff < 0) {
            diff = 0;
        }
        // For example, 3,909,000 ms is 3909 s, which is 1 hour, 5 minutes and 9 seconds, shown as
        // "01:05:09".
        long seconds = diff / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
    }

    /**
     * 秒数文本（服务器给的 epoch 秒，如 "1466500000"）按 pattern 格式化；空或不是数字时为 ""
     */
    public static String hSec2Date(String seconds, String pattern) {
        return Sec2Date(seconds, pattern);
    }

    /**
     * 秒数文本（epoch 秒）按 pattern 格式化；空或不是数字时为 ""
     */
    public static String Sec2Date(String seconds, String pattern) {
        if (seconds == null || seconds.trim().length() == 0) {
            return "";
        }
        try {
            long secs = Long.parseLong(seconds.trim());
            // Date takes milliseconds, so the seconds are multiplied by 1000. The result is
            // formatted in the device's default time zone.
            return DateToStr(new Date(secs * 1000), pattern);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public static String DateToStr(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new SimpleDateFormat is made on each call, so concurrent callers share no formatter.
        // An invalid pattern throws IllegalArgumentException.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(date);
    }

    /**
     * 数字文本转 int（"12"、"12.5" -> 12）；null 或不是数字时为 0
     */
    public static int isInteger(String value) {
        if (value == null) {
            return 0;
        }
        String text = value.trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /**
     * 数字或数字文本转 int（用于模型中的数值字段）；null 或不是数字时为 0
     */
    public static int isInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Other objects are parsed from their text, so a Boolean or a list gives 0.
        return value == null ? 0 : isInteger(value.toString());
    }

    /**
     * @return null 时为 ""，否则原文
     */
    public static String isString(String value) {
        return value == null ? "" : value;
    }

    /**
     * 手机号除前三位和后四位外都换成星号：13812345678 -> 138****5678；不足 8 位的原样返回
     */
    public static String replacePhoneWithAsterisk(String phone) {
        if (phone == null) {
            return "";
        }
        int length = phone.length();
        if (length < 8) {
            return phone;
        }
        StringBuilder builder = new StringBuilder(phone.substring(0, 3));
        // Stars replace every character between the first three and the last four. An 8-character
        // input gets one star, and an 11-digit number gets four.
        for (int i = 3; i < length - 4; i++) {
            builder.append('*');
        }
        builder.append(phone.substring(length - 4));
        return builder.toString();
    }
}
