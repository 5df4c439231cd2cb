/*
 * Supplies BaseActivity2 with a new ShareFragment and the toolbar title 邀请好友 for the
 * invite-friends screen; everything else is inherited.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.ShareFragment;

/**
 * 邀请好友
 */
public class ShareActivity extends BaseActivity2 {
    private static final String TAG = "ShareActivity";

    @Override
    protected Fragment getFragment() {
        return new ShareFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "邀请好友";
    }
}
