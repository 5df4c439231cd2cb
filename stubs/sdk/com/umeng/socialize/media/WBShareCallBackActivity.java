/*
 * Stand-in for com.umeng.socialize.media.WBShareCallBackActivity of the Umeng social SDK: the
 * screen Sina Weibo returns to after a share.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * 新浪微博分享后的回调页面。替身的分享不打开微博，没有结果会回到这里，
 * 所以页面被打开时直接关闭。
 */
public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
