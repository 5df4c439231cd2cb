/*
 * Stand-in for com.umeng.socialize.ShareAction of the Umeng social SDK: builds one share and hands
 * it to UMShareAPI.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 一次分享：平台、标题、内容、链接与结果回调
 */
public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private String mTitle;
    private String mText;
    private String mTargetUrl;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 发出分享，结果在主线程回调给 setCallback 的监听器
     */
    public void share() {
        // This stub shares nothing: doShare only checks its arguments, unlike Umeng, which opens
        // the chosen platform.
        UMShareAPI.get(mActivity).doShare(mActivity, mPlatform, mTitle, mText, mTargetUrl, mListener);
    }
}
