package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

/**
 * 图文详情
 */
public class GoodsDetailImgTxtActivity extends BaseActivity2 {
    private static final String TAG = "GoodsDetailImgTxtActivity";

    /**
     * Opened without extras, so there is nothing to load: no fragment is added.
     */
    @Override
    protected Fragment getFragment() {
        return null;
    }

    @Override
    protected String getToolbarTitle() {
        return "图文详情";
    }
}
