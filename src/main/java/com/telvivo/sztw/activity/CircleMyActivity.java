/*
 * Hosts CircleMyFragment in the single-fragment layout with a back button, titled from the
 * circle_my string resource; it reads no extras.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.CircleMyFragment;

/**
 * 我的圈子
 */
public class CircleMyActivity extends BaseActivity2{
    private static final String TAG = "CircleMyActivity";
    @Override
    protected Fragment getFragment() {
        return new CircleMyFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.circle_my);
    }
}
