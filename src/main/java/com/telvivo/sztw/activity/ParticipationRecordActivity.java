package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.ParticipationRecordFragment;

/**
 * 参与记录
 */
public class ParticipationRecordActivity extends BaseActivity2 {
    private static final String TAG = "ParticipationRecordActivity";

    @Override
    protected Fragment getFragment() {
        return new ParticipationRecordFragment();
    }

    /**
     * Null leaves tv_title empty; the fragment puts its tab view into the toolbar instead.
     */
    @Override
    protected String getToolbarTitle() {
        return null;
    }
}
