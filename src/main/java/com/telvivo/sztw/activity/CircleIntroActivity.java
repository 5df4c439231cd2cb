/*
 * Shows a circle's introduction from the CircleDetailHeader passed as the serializable header
 * extra. A missing intent or missing extra gives the fragment null.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.CircleIntroFragment;
import com.telvivo.sztw.model.CircleDetailHeader;

/**
 * 圈子简介
 */
public class CircleIntroActivity extends BaseActivity2 {
    private static final String TAG = "CircleIntroActivity";

    @Override
    protected String getToolbarTitle() {
        return "圈子简介";
    }

    @Override
    protected Fragment getFragment() {
        Intent intent = getIntent();
        return CircleIntroFragment.newInstance(intent != null ?
                (CircleDetailHeader) intent.getSerializableExtra("header") : null);
    }

    /**
     * Adds nothing to the inherited creation steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
