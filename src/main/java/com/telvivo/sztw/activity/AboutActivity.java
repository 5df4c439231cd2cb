/*
 * Hosts an AboutFragment in the single-fragment layout of BaseActivity2, so it gets a back button
 * and a fixed toolbar title.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.AboutFragment;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity2{
    @Override
    protected Fragment getFragment() {
        return new AboutFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "关于我们";
    }
}
