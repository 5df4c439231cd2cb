/*
 * Shows one discovery image-and-text item whose id comes from the id extra, or -1 when the extra
 * is absent.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.DisItDetailFragment;

/**
 * 发现图文详情
 */
public class DisItDetailActivity extends BaseActivity2 {
    private static final String TAG = "AvItDetailActivity";

    /**
     * Only defers to the inherited creation, which builds the fragment through getFragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment getFragment() {
        int id = -1;
        Intent intent = getIntent();
        if (intent != null) id = intent.getIntExtra("id", -1);

        return DisItDetailFragment.newInstance(id);
    }

    @Override
    protected String getToolbarTitle() {
        return "发现图文详情";
    }
}
