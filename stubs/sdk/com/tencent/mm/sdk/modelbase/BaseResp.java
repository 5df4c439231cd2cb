/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the WeChat Open SDK: WeChat's answer to a
 * request, handed to IWXAPIEventHandler.onResp by IWXAPI.handleIntent.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * 微信返回的结果
 */
public abstract class BaseResp {

    /**
     * errCode 的取值
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
