/*
 * Hosts GoodsAnnouncementPreviousFragment through the BaseActivity2 single-fragment setup, with a
 * back button, titled from the goods_announcement_previous string resource, and reads no intent
 * extras.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.GoodsAnnouncementPreviousFragment;

/**
 * 往期商品公告
 */
public class GoodsAnnouncementPreviousActivity extends BaseActivity2{
    private static final String TAG = "GoodsAnnouncementPreviousActivity";
    @Override
    protected Fragment getFragment() {
        return new GoodsAnnouncementPreviousFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.goods_announcement_previous);
    }
}
