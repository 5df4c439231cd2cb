package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.NoticeListFragment;

/**
 * 公告管理
 */
public class NoticeListActivity extends BaseActivity2 {
    private static final String TAG = "NoticeListActivity";

    /**
     * The notices of the circle given by the "circleId" extra (-1 if absent).
     */
    @Override
    protected Fragment getFragment() {
        return NoticeListFragment.newInstance(getIntent().getIntExtra("circleId", -1));
    }

    @Override
    protected String getToolbarTitle() {
        return "公告管理";
    }
}
