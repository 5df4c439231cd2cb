/*
 * Hosts SignatureFragment through BaseActivity2 under the fixed title 个性签名 (personal signature).
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.SignatureFragment;

public class SignatureActivity extends BaseActivity2 {
    @Override
    protected Fragment getFragment() {
        return new SignatureFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "个性签名";
    }
}
