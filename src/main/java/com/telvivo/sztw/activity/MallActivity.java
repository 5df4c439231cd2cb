package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.MallFragment;

/**
 * 商城
 */
public class MallActivity extends BaseActivity2 {
    private static final String TAG = "MallActivity";

    /**
     * Takes no intent arguments; the mall fragment adds the search menu itself.
     */
    @Override
    protected Fragment getFragment() {
        return new MallFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "商城";
    }
}
