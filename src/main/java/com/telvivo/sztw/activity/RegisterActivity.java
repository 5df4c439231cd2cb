package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.RegisterFragment;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity3 {
    private static final String TAG = "RegisterActivity";

    /**
     * Uses the transparent layout from BaseActivity3 with an empty toolbar title. RegisterFragment
     * casts its context to BaseActivity to send the verification code.
     */
    @Override
    protected Fragment getFragment() {
        return new RegisterFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }
}
