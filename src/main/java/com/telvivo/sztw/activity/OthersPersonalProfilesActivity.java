package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.OthersPersonalProfileFragment;

/**
 * 他人的个人资料
 */
public class OthersPersonalProfilesActivity extends BaseActivity2 {
    private static final String TAG = "OthersPersonalProfilesActivity";

    /**
     * The fragment reads the "userInfo" extra from this activity's intent itself.
     */
    @Override
    protected Fragment getFragment() {
        return new OthersPersonalProfileFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "个人资料";
    }
}
