/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat Open SDK: the app's handle to
 * WeChat.
 */
package com.tencent.mm.sdk.openapi;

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
}
