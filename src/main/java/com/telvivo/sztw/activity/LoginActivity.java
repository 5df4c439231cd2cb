/*
 * Shows the login fragment inside BaseActivity3, with an empty toolbar title.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.LoginFragment;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity3 {
    private static final String TAG = "LoginActivity";

    @Override
    protected Fragment getFragment() {
        // A new fragment each time, built without arguments.
        return new LoginFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }
}
