/*
 * Stand-in for com.umeng.socialize.UMShareAPI of the Umeng social SDK (third-party sign-in and
 * share). Nothing leaves the machine: sign-in answers with an account derived from the platform,
 * the app and the device, and a share reports its result from what is shared. Answers arrive on
 * the main thread after the call returns, as the SDK's callbacks do.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 第三方登录与分享的入口
 */
public class UMShareAPI {
    private static final String TAG = "UMShareAPI";

    /**
     * UMAuthListener 的 action：授权
     */
    public static final int ACTION_AUTHORIZE = 0;
    /**
     * UMAuthListener 的 action：获取用户信息
     */
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI sInstance;

    private Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * @param context 为 null 时沿用已有实例的 Context
     */
    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            if (context == null) {
                throw new IllegalArgumentException("context is required");
            }
            sInstance = new UMShareAPI(context);
        } else if (context != null) {
            sInstance.mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    /**
     * 授权：onComplete 的 data 含 uid 与 access_token（同一设备上同一应用、同一平台总是相同）
     */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        if (activity == null || platform == null) {
            postAuthError(platform, ACTION_AUTHORIZE, listener, new IllegalArgumentException("activity and platform are required"));
            return;
        }
        String uid = uid(platform);
        final Map<String, String> data = new HashMap<String, String>();
        data.put("uid", uid);
        // This stub's token is the platform name and the uid, not a token issued by the platform
        // as in Umeng.
        data.put("access_token", platform.name().toLowerCase(Locale.US) + "_" + uid);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_AUTHORIZE, data);
            }
        });
    }

    /**
     * 获取用户信息：onComplete 的 data 含 uid、screen_name（平台名加 uid 前四位）、profile_image_url
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        if (activity == null || platform == null) {
            postAuthError(platform, ACTION_GET_PROFILE, listener, new IllegalArgumentException("activity and platform are required"));
            return;
        }
        String uid = uid(platform);
        String platformName = platform.name().toLowerCase(Locale.US);
        final Map<String, String> data = new HashMap<String, String>();
        data.put("uid", uid);
        // The name is made up from the platform and the uid, where Umeng returns the user's own
        // name from the platform.
        data.put("screen_name", displayName(platform) + "用户" + uid.substring(0, 4));
        data.put("profile_image_url", "http://" + platformName + ".social.example/avatar/" + uid + ".png");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    /**
     * 平台页面返回的结果。替身不打开任何平台页面，所以收到的结果都不属于它，只记录下来。
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This stub only logs here, unlike Umeng, which hands the result to the platform that
        // opened the screen.
        Log.d(TAG, "activity result " + requestCode + "/" + resultCode + " is not for a platform screen");
    }

    /**
     * 分享：没有平台、或标题、内容、链接全为空时回调 onError，否则 onResult
     */
    void doShare(Activity activity, final SHARE_MEDIA platform, String title, String text, String targetUrl,
                 final UMShareListener listener) {
        if (listener == null) {
            return;
        }
        final Throwable error;
        if (activity == null || platform == null) {
            error = new IllegalArgumentException("activity and platform are required");
        } else if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text) && TextUtils.isEmpty(targetUrl)) {
            error = new IllegalArgumentException("nothing to share");
        } else {
            error = null;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(platform, error);
                } else {
                    listener.onResult(platform);
                }
            }
        });
    }

    private void postAuthError(final SHARE_MEDIA platform, final int action, final UMAuthListener listener,
                               final Throwable error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, action, error);
            }
        });
    }

    /**
     * The account id on a platform: a digest of the platform, the app's package and the device id.
     */
    private String uid(SHARE_MEDIA platform) {
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = platform.name() + ":" + mContext.getPackageName() + ":" + (deviceId == null ? "" : deviceId);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(source.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format(Locale.US, "%02x", hash[i] & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String displayName(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
            case QZONE:
                return "QQ";
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "微信";
            default:
                return "微博";
        }
    }
}
