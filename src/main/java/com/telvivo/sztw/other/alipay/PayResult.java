package com.telvivo.sztw.other.alipay;

import android.text.TextUtils;

/**
 * 支付宝 PayTask.pay 的返回结果，形如 resultStatus={9000};memo={...};result={...}
 * resultStatus：9000 支付成功，8000 处理中，其余为失败（如 6001 用户取消）
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * The value between "key={" and the "}" that ends the part (followed by ";" or the end), so
     * braces and semicolons inside a value stay in it.
     */
    private static String getValue(String raw, String key) {
        String prefix = key + "={";
        int start = -1;
        int from = 0;
        while (from < raw.length()) {
            int index = raw.indexOf(prefix, from);
            if (index < 0) {
                return null;
            }
            // Only a part that starts the string or follows a ";" (so "result" does not match the
            // end of "resultStatus").
            if (index == 0 || raw.charAt(index - 1) == ';') {
                start = index + prefix.length();
                break;
            }
            from = index + 1;
        }
        if (start < 0) {
            return null;
        }
        int end = raw.indexOf("};", start);
        while (end >= 0 && !startsPart(raw, end + 2)) {
            end = raw.indexOf("};", end + 1);
        }
        if (end < 0) {
            end = raw.lastIndexOf('}');
            if (end < start) {
                return null;
            }
        }
        return raw.substring(start, end);
    }

    /**
     * Whether a "key={" part begins at index.
     */
    private static boolean startsPart(String raw, int index) {
        int brace = raw.indexOf("={", index);
        if (brace <= index) {
            return false;
        }
        for (int i = index; i < brace; i++) {
            if (!Character.isLetterOrDigit(raw.charAt(i)) && raw.charAt(i) != '_') {
                return false;
            }
        }
        return true;
    }

    /**
     * @return 状态码，如 "9000"；原始结果为空时为 null
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return 支付结果内容（含签名），原始结果为空时为 null
     */
    public String getResult() {
        return result;
    }
}
