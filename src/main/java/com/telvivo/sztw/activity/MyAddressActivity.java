/*
 * Hosts the address list fragment under the 收货地址 title. When the delete dialog is confirmed, it
 * forwards the confirmation to that fragment.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.MyAddressFragment;

/**
 * 收货地址
 */
public class MyAddressActivity extends BaseActivity2 {
    private static final String TAG = "MyAddressActivity";

    @Override
    protected Fragment getFragment() {
        return new MyAddressFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "收货地址";
    }

    /**
     * Confirm callback of DeleteAddressDialogFragment: deletes the address the fragment marked.
     */
    public void doPositiveClick() {
        // The fragment is looked up in the container each time, so the one attached now is used;
        // if none is attached, nothing is deleted.
        MyAddressFragment fragment = (MyAddressFragment) getSupportFragmentManager()
                .findFragmentById(getFragmentContainerId());
        if (fragment != null) {
            fragment.deleteAddress();
        }
    }

    /**
     * Cancel leaves the list unchanged.
     */
    public void doNegativeClick() {
    }
}
