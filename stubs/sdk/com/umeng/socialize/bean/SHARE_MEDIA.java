/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng social SDK (share and
 * third-party sign-in): the platforms the app uses.
 */
package com.umeng.socialize.bean;

/**
 * 分享与第三方登录的平台
 */
public enum SHARE_MEDIA {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
