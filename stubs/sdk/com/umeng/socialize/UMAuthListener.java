/*
 * Stand-in for com.umeng.socialize.UMAuthListener of the Umeng social SDK: the result of a
 * third-party sign-in or of a profile request.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 授权或获取用户信息的结果，在主线程回调
 */
public interface UMAuthListener {
    /**
     * @param action UMShareAPI.ACTION_AUTHORIZE 或 ACTION_GET_PROFILE
     * @param data   授权时含 access_token、uid；用户信息含 uid、screen_name、profile_image_url
     */
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable throwable);

    void onCancel(SHARE_MEDIA platform, int action);
}
