/*
 * Hosts DiscoveryDetailFragment in the single-fragment layout with a back button, titled from the
 * discovery_detail string resource, and reads no intent extras.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.DiscoveryDetailFragment;

/**
 * 发现一览详情
  */
public class DiscoveryDetailActivity extends BaseActivity2{
    private static final String TAG = "DiscoveryDetailActivity";
    @Override
    protected Fragment getFragment() {
        return new DiscoveryDetailFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.discovery_detail);
    }
}
