/*
 * Stand-in for the WeChat Open SDK's IWXAPI implementation. No WeChat app is involved: it reports
 * an installed WeChat whose API level supports pay, and plays WeChat's pay screen: a PayReq is
 * answered as WeChat answers, by opening the app's .wxapi.WXPayEntryActivity with the result. No
 * payment is ever made (the user leaves the pay screen) unless a test sets a payer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * IWXAPI 的替身实现
 */
public class StandInWXAPI implements IWXAPI {
    /**
     * The lowest WeChat API level that supports pay.
     */
    static final int PAY_SUPPORTED_SDK_INT = 570425345;

    /**
     * Extras of the result intent, as the SDK names them.
     */
    private static final String EXTRA_COMMAND = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";
    private static final String EXTRA_EXT_DATA = "_wxapi_payresp_extdata";
    private static final int COMMAND_PAY_BY_WX = 5;

    /**
     * Someone who pays in the WeChat user's place.
     */
    public interface Payer {
        /**
         * @return true when the order of the request was paid
         */
        boolean pay(PayReq req);
    }

    /**
     * Set by tests alone; null leaves every order unpaid.
     */
    public static volatile Payer payer;

    /**
     * API level of the WeChat played; tests may set an older one.
     */
    public static volatile int installedApi = PAY_SUPPORTED_SDK_INT;

    private final Context mContext;

    StandInWXAPI(Context context) {
        mContext = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return appId != null && appId.length() > 0;
    }

    @Override
    public int getWXAppSupportAPI() {
        return installedApi;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null) {
            return false;
        }
        if (req instanceof PayReq) {
            PayReq pay = (PayReq) req;
            Payer p = payer;
            boolean paid = p != null && p.pay(pay);
            Intent result = new Intent().setClassName(mContext, mContext.getPackageName() + ".wxapi.WXPayEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_COMMAND, COMMAND_PAY_BY_WX)
                    .putExtra(EXTRA_ERR_CODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL)
                    .putExtra(EXTRA_PREPAY_ID, pay.prepayId)
                    .putExtra(EXTRA_EXT_DATA, pay.extData);
            mContext.startActivity(result);
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || intent.getIntExtra(EXTRA_COMMAND, 0) != COMMAND_PAY_BY_WX) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
        resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
        handler.onResp(resp);
        return true;
    }
}
