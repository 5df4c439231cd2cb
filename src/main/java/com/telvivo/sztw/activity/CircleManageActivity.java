/*
 * Opens circle management for the CircleItem passed as the serializable circleItem extra, and
 * hands null to the fragment when the intent or the extra is missing.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.CircleManageFragment;
import com.telvivo.sztw.model.CircleItem;

/**
 * 圈子管理
 */
public class CircleManageActivity extends BaseActivity2 {

    @Override
    protected Fragment getFragment() {
        Intent intent = getIntent();
        return CircleManageFragment.newInstance(intent != null ?
                (CircleItem) intent.getSerializableExtra("circleItem") : null);
    }

    @Override
    protected String getToolbarTitle() {
        return "圈子管理";
    }
}
