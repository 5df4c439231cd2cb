/*
 * Hosts UpdateAddressFragment through BaseActivity2 under the fixed title 收货地址 (delivery address).
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.UpdateAddressFragment;

public class UpdateAddressActivity extends BaseActivity2 {

    @Override
    protected Fragment getFragment() {
        return new UpdateAddressFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "收货地址";
    }
}
