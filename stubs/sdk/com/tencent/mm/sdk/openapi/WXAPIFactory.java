/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat Open SDK.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * 创建 IWXAPI
 */
public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context);
    }
}
