/*
 * Uses the transparent fragment layout. Clearing setContentView before super.onCreate skips the
 * default layout, and then init and init2 run against activity_fragment_transparent.
 */
package com.telvivo.sztw.activity;

import android.os.Bundle;

import com.telvivo.sztw.R;

/**
 * 在 {@link BaseActivity2} 的基础上使用透明的布局
 */
public abstract class BaseActivity3 extends BaseActivity2 {
    private static final String TAG = "BaseActivity3";

    // 透明布局
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_transparent);
        init();
        init2();
    }
}
