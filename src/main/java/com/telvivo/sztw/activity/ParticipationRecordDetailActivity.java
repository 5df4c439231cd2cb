package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.ParticipationRecordDetailFragment;

/**
 * 参与详情
 */
public class ParticipationRecordDetailActivity extends BaseActivity2 {
    private static final String TAG = "ParticipationRecordDetailActivity";

    /**
     * The intent must carry the group_id extra; the fragment reads it.
     */
    @Override
    protected Fragment getFragment() {
        return new ParticipationRecordDetailFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "参与详情";
    }
}
