/*
 * Hosts SunOrderRecordFragment through BaseActivity2, and getToolbarTitle supplies no title text
 * by returning null.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.SunOrderRecordFragment;

/**
 * 晒单纪录
 */
public class SunOrderRecordActivity extends BaseActivity2 {
    private static final String TAG = "SunOrderRecordActivity";

    @Override
    protected Fragment getFragment() {
        return new SunOrderRecordFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }
}
