/*
 * Shows the password-reset fragment on BaseActivity3's transparent layout with a back button; the
 * empty title leaves the toolbar text blank.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.ForgetPwdFragment;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity3{
    private static final String TAG = "ForgetPwdActivity";
    @Override
    protected Fragment getFragment() {
        return new ForgetPwdFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }
}
