/*
 * Shows the report-type selection fragment with a back button and a fixed title; it reads no
 * intent extras.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.CardReportTypeFragment;

/**
 * 选择举报类型
 */

public class CardReportTypeActivity extends BaseActivity2{
    private static final String TAG = "CardReportTypeActivity";


    @Override
    protected Fragment getFragment() {
        return new CardReportTypeFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "举报类型";
    }
}
