/*
 * Hosts PolicyFragment through BaseActivity2 under the fixed title 条款与政策 (terms and policies).
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.PolicyFragment;

public class PolicyActivity extends BaseActivity2 {
    @Override
    protected Fragment getFragment() {
        return new PolicyFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "条款与政策";
    }
}
