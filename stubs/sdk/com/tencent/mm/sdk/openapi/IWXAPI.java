/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat Open SDK: the app's handle to
 * WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 与微信通信的接口，由 WXAPIFactory 创建
 */
public interface IWXAPI {
    /**
     * 向微信注册应用
     *
     * @return appId 非空时为 true
     */
    boolean registerApp(String appId);

    /**
     * @return 已安装微信支持的 API 级别
     */
    int getWXAppSupportAPI();

    /**
     * 发送请求给微信
     *
     * @return 请求已交给微信时为 true
     */
    boolean sendReq(BaseReq req);

    /**
     * 把微信打开本应用时带来的结果交给 handler
     *
     * @return intent 带有微信的结果时为 true
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
