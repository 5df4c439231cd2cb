package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.MyPersonalProfilesFragment;

/**
 * 个人资料
 */
public class MyPersonalProfilesActivity extends BaseActivity2 {
    private static final String TAG = "MyPersonalProfilesActivity";

    /**
     * The fragment starts the avatar, name and signature screens itself, so their results go to it.
     */
    @Override
    protected Fragment getFragment() {
        return new MyPersonalProfilesFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "个人资料";
    }
}
