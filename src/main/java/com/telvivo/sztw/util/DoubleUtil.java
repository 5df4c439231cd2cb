/*
 * Adds two doubles through BigDecimal.valueOf, which takes each value's shortest decimal text, so
 * 0.1 + 0.2 returns 0.3.
 */
package com.telvivo.sztw.util;

import java.math.BigDecimal;

/**
 * 精确的浮点运算（金额累加）
 */
public class DoubleUtil {

    private DoubleUtil() {
    }

    /**
     * 按十进制精确相加，避免 0.1 + 0.2 之类的二进制误差
     */
    public static double add(double v1, double v2) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return b1.add(b2).doubleValue();
    }
}
