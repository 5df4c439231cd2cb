package com.telvivo.sztw;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 新浪微博页面回调
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
