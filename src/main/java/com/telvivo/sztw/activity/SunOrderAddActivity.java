/*
 * Hosts SunOrderAddFragment through BaseActivity2, titled with the sun_order string resource.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.SunOrderAddFragment;

/**
 * 发起晒单
 */
public class SunOrderAddActivity extends BaseActivity2 {

    private static final String TAG = "SunOrderAddActivity";

    @Override
    protected Fragment getFragment() {
        return new SunOrderAddFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.sun_order);
    }
}
