/*
 * Hosts GoodsClassificationFragment through the BaseActivity2 single-fragment setup, with a back
 * button, titled from the goods_classification string resource, and reads no intent extras.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.GoodsClassificationFragment;

/**
 * 商品分类
 */
public class GoodsClassificationActivity extends BaseActivity2{
    private static final String TAG = "GoodsClassificationActivity";

    @Override
    protected Fragment getFragment() {
        return new GoodsClassificationFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.goods_classification);
    }
}
