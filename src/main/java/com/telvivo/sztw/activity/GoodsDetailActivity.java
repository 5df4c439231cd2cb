package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.GoodsDetailFragment;

/**
 * 商品详情
 */
public class GoodsDetailActivity extends BaseActivity2 {
    private static final String TAG = "GoodsDetailActivity";

    /**
     * The fragment reads the good_id (and optional group_id) extras from this activity's intent.
     */
    @Override
    protected Fragment getFragment() {
        return new GoodsDetailFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "商品详情";
    }
}
