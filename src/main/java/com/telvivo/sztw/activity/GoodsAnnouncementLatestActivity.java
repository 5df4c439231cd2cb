/*
 * Hosts GoodsAnnouncementLatestFragment through the BaseActivity2 single-fragment setup, with a
 * back button, titled from the goods_announcement_latest string resource, and reads no intent
 * extras.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.GoodsAnnouncementLatestFragment;

/**
 * 最新的商品公告
 */
public class GoodsAnnouncementLatestActivity extends BaseActivity2{
    private static final String TAG = "GoodsAnnouncementLatestActivity";

    @Override
    protected Fragment getFragment() {
        return new GoodsAnnouncementLatestFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.goods_announcement_latest);
    }
}
