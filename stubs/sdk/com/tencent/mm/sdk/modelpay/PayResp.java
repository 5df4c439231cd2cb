/*
 * Stand-in for com.tencent.mm.sdk.modelpay.PayResp of the WeChat Open SDK: the result of a
 * PayReq, for the prepay order it named.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付结果
 */
public class PayResp extends BaseResp {
    public String prepayId;
    public String extData;
}
