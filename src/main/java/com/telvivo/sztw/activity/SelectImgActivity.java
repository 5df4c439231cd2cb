/*
 * Hosts SelectImgFragment through BaseActivity2 under the fixed title 相机胶卷 (camera roll).
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.SelectImgFragment;

public class SelectImgActivity extends BaseActivity2 {
    @Override
    protected Fragment getFragment() {
        return new SelectImgFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "相机胶卷";
    }
}
