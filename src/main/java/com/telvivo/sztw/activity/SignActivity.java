/*
 * Hosts SignFragment through BaseActivity2, using the sign string resource as the toolbar title.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.SignFragment;

public class SignActivity extends BaseActivity2 {

    private static final String TAG = "SignActivity";

    @Override
    protected Fragment getFragment() {
        return new SignFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.sign);
    }
}
