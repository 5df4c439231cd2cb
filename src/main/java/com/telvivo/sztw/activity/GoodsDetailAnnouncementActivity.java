package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.GoodsDetailAnnouncementFragment;

/**
 * 揭晓的商品详情
 */
public class GoodsDetailAnnouncementActivity extends BaseActivity2 {
    private static final String TAG = "GoodsDetailAnnouncementActivity";

    /**
     * The isAnnounced extra chooses the announced or the counting-down block; the fragment reads
     * group_id from this activity's intent itself.
     */
    @Override
    protected Fragment getFragment() {
        return GoodsDetailAnnouncementFragment.getInstance(
                getIntent().getBooleanExtra(GoodsDetailAnnouncementFragment.ISANNOUNCED, false));
    }

    @Override
    protected String getToolbarTitle() {
        return "商品详情";
    }
}
