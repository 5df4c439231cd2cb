/*
 * Hosts SunOrderDetailFragment through BaseActivity2 under the fixed title 晒单详情.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.SunOrderDetailFragment;

public class SunOrderDetailActivity extends BaseActivity2 {

    @Override
    protected Fragment getFragment() {
        return new SunOrderDetailFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "晒单详情";
    }
}
