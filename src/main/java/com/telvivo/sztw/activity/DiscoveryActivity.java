/*
 * Hosts DiscoverySingleFragment in the single-fragment layout with a back button and a fixed
 * title; it reads no extras.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.DiscoverySingleFragment;

/**
 * 发现
 */
public class DiscoveryActivity extends BaseActivity2{
    @Override
    protected Fragment getFragment() {
        return new DiscoverySingleFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "发现";
    }
}
