/*
 * Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK. No payment is ever made unless a test
 * sets a payer: pay answers in the SDK's raw result form with a not-paid status (4000 for an empty
 * order, otherwise 6001, the user left the payment), or 9000 when the test's payer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 支付宝支付
 */
public class PayTask {
    private static final String VERSION = "15.0.0-standin";

    /**
     * Someone who pays in the Alipay user's place.
     */
    public interface Payer {
        /**
         * @return true when the order of the order string was paid
         */
        boolean pay(String orderInfo);
    }

    /**
     * Set by tests alone; null leaves every order unpaid.
     */
    public static volatile Payer payer;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * 发起支付（在非主线程调用）
     *
     * @param orderInfo   服务器签好的订单信息
     * @param showLoading 是否显示支付宝的加载框
     * @return 原始结果，形如 resultStatus={6001};memo={...};result={}
     */
    public String pay(String orderInfo, boolean showLoading) {
        if (mActivity == null || orderInfo == null || orderInfo.trim().length() == 0) {
            return "resultStatus={4000};memo={订单支付失败};result={}";
        }
        Payer p = payer;
        if (p != null && p.pay(orderInfo)) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    public String getVersion() {
        return VERSION;
    }
}
