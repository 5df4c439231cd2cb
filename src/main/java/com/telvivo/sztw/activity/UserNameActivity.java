/*
 * Hosts UserNameFragment for changing the user name, seeded with the current name from the
 * oldUserName extra.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.UserNameFragment;

public class UserNameActivity extends BaseActivity2 {
    private static final String TAG = "UserNameActivity";

    @Override
    protected Fragment getFragment() {
        // A null intent gives an empty string, while an intent without the extra passes null to
        // getInstance.
        Intent intent = getIntent();
        String name;
        if (intent != null) {
            name = intent.getStringExtra("oldUserName");
        } else {
            name = "";
        }
        return UserNameFragment.getInstance(name);
    }

    @Override
    protected String getToolbarTitle() {
        return "更改用户名";
    }
}
