/*
 * Stand-in for com.tencent.mm.sdk.modelpay.PayReq of the WeChat Open SDK: a WeChat pay request
 * built from the prepay order the server returns.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 微信支付请求
 */
public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
