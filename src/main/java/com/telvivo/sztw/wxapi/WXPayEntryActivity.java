/*
 * Receives the result of a payment made in the payment app: onCreate hands the launching intent to
 * the SDK, which calls onResp. Success shows a toast and posts OrderPayWxSuccessEvent with no
 * order on the default EventBus; failure only shows a toast. Either way the screen finishes.
 */
package com.telvivo.sztw.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.telvivo.sztw.eventbus.OrderPayWxSuccessEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果：微信支付完成后打开本页，支付成功时通知支付页（PayingFragment）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the SDK cannot handle the intent, no result comes, so the screen closes at once.
        if (!WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID").handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * The result names no order: the paying screen completes the one it is paying.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new OrderPayWxSuccessEvent(null));
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
