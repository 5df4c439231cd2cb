/*
 * Thin static wrappers over the Umeng social SDK: one method starts a link share through
 * ShareAction, and the other two go through the UMShareAPI instance for the activity to authorize
 * a platform or fetch the account profile. Results arrive later in the listener passed in, not as
 * return values.
 */
package com.telvivo.sztw.other.umeng;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 友盟分享与第三方登录
 */
public class UmengSocialUtil {

    private UmengSocialUtil() {
    }

    /**
     * 分享一个链接到 platform，结果回调 listener
     */
    public static void socialShare(Activity activity, SHARE_MEDIA platform, String title, String content,
                                   String url, UMShareListener listener) {
        // The builder calls only configure the share, so share() must stay the last call in the
        // chain.
        new ShareAction(activity)
                .setPlatform(platform)
                .withTitle(title)
                .withText(content)
                .withTargetUrl(url)
                .setCallback(listener)
                .share();
    }

    /**
     * 第三方授权，成功时 onComplete 的 map 中有 access_token
     */
    public static void doAuth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        UMShareAPI.get(activity).doOauthVerify(activity, platform, listener);
    }

    /**
     * 获取第三方账号信息，成功时 onComplete 的 map 中有 screen_name、profile_image_url
     */
    public static void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, listener);
    }
}
