/*
 * Hosts the circle-creation form and passes it the string array from the types extra, or null when
 * the intent is missing or lacks that extra.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.CreateCircleFragment;

/**
 * 创建圈子
 */
public class CreateCircleActivity extends BaseActivity2{
    @Override
    protected Fragment getFragment() {
        Intent intent = getIntent();
        return CreateCircleFragment.newInstance(intent != null ? intent.getStringArrayExtra("types") : null);
    }

    @Override
    protected String getToolbarTitle() {
        return "创建圈子";
    }
}
