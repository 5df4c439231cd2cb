/*
 * Shows the equipment list fragment under the 我的器材 title and reads no extras of its own.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.MyEquipmentFragment;

/**
 * 我的器材
 */
public class MyEquipmentActivity extends BaseActivity2 {
    private static final String TAG = "MyEquipmentActivity";

    @Override
    protected Fragment getFragment() {
        return new MyEquipmentFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "我的器材";
    }
}
