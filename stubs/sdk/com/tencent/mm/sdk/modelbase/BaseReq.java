/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the WeChat Open SDK: a request the app
 * sends to WeChat through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * 发给微信的请求
 */
public abstract class BaseReq {
}
