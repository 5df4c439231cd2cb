/*
 * Registers the app with the WeChat SDK each time this receiver gets a broadcast, by creating an
 * IWXAPI from the receiving context and calling registerApp with the fixed app id.
 */
package com.telvivo.sztw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 向微信注册appId
 */
public class WXApiRegister extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WX_APP_ID");
    }
}
