/*
 * Hosts CircleAllFragment in the single-fragment layout with a back button, titled from the
 * circle_all string resource; it reads no extras.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.CircleAllFragment;

/**
 * 全部圈子
 */
public class CircleAllActivity extends BaseActivity2{
    private static final String TAG = "CircleAllActivity";
    @Override
    protected Fragment getFragment() {
        return new CircleAllFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.circle_all);
    }
}
