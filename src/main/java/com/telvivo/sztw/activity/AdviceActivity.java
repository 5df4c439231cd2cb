/*
 * Hosts an AdviceFragment in the single-fragment layout of BaseActivity2, so it gets a back button
 * and a fixed toolbar title.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.AdviceFragment;

/**
 * 提出建议
 */
public class AdviceActivity extends BaseActivity2{
    @Override
    protected Fragment getFragment() {
        return new AdviceFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "提出建议";
    }
}
