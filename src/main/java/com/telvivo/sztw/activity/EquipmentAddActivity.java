/*
 * Hosts EquipmentAddFragment in the single-fragment layout with a back button, titled from the
 * add_equipment string resource; it reads no intent extras.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.EquipmentAddFragment;

/**
 * 添加设备的
 */
public class EquipmentAddActivity extends BaseActivity2{
    private static final String TAG = "EquipmentAddActivity";
    @Override
    protected Fragment getFragment() {
        return new EquipmentAddFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.add_equipment);
    }
}
