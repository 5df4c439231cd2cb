/*
 * Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK. No payment is ever made: pay answers
 * in the SDK's raw result form with a not-paid status (4000 for an empty order, otherwise 6001,
 * the user left the payment).
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 支付宝支付
 */
public class PayTask {
    private static final String VERSION = "15.0.0-standin";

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
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    public String getVersion() {
        return VERSION;
    }
}
