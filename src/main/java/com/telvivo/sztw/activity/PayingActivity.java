package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.PayingFragment;

/**
 * 支付
 */
public class PayingActivity extends BaseActivity2 {
    private static final String TAG = "PayingActivity";

    /**
     * The intent must carry the settle extra (SettleResultVO); the fragment reads it.
     */
    @Override
    protected Fragment getFragment() {
        return new PayingFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "支付";
    }
}
