/*
 * Stand-in for the WeChat Open SDK's IWXAPI implementation. No WeChat app is involved: it reports
 * an installed WeChat whose API level supports pay, and keeps every request it is sent instead of
 * passing it on. No payment is ever made, so no pay result comes back from here.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * IWXAPI 的替身实现
 */
class StandInWXAPI implements IWXAPI {
    /**
     * The lowest WeChat API level that supports pay.
     */
    static final int PAY_SUPPORTED_SDK_INT = 570425345;

    /**
     * Every request sent through any instance, in order, for the pay-result path.
     */
    static final List<BaseReq> SENT_REQUESTS = Collections.synchronizedList(new ArrayList<BaseReq>());

    @Override
    public boolean registerApp(String appId) {
        return appId != null && appId.length() > 0;
    }

    @Override
    public int getWXAppSupportAPI() {
        return PAY_SUPPORTED_SDK_INT;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null) {
            return false;
        }
        SENT_REQUESTS.add(req);
        return true;
    }
}
