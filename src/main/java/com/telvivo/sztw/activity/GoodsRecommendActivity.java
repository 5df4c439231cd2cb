package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.GoodsClassificationFragment;

/**
 * 最新推荐
 */
public class GoodsRecommendActivity extends BaseActivity2 {
    private static final String TAG = "GoodsRecommendActivity";

    /**
     * Started with the good_type extra "", so the goods grid lists goods of every type.
     */
    @Override
    protected Fragment getFragment() {
        return new GoodsClassificationFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "最新推荐";
    }
}
