/*
 * Hosts CircleCreatedMyFragment in the single-fragment layout with a back button, titled from the
 * my_group string resource; it reads no extras.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.CircleCreatedMyFragment;

/**
 * 我建立的圈子
 */
public class CircleCreatedMyActivity extends BaseActivity2{
    private static final String TAG = "CircleCreatedMyActivity";
    @Override
    protected Fragment getFragment() {
        return new CircleCreatedMyFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.my_group);
    }
}
