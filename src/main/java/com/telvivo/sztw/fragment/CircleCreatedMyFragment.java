/*
 * Reuses the all-circles tab screen, but each type page lists only the user's own circles
 * (TYPE_MY), and no create menu is offered.
 */
package com.telvivo.sztw.fragment;

import android.support.v4.app.Fragment;

/**
 * 我建立的圈子：每个圈子类型一个标签页，列出我在该类型下建立的圈子
 */
public class CircleCreatedMyFragment extends CircleAllFragment {
    private static final String TAG = "CircleCreatedMyFragment";

    @Override
    protected Fragment newTypeFragment(int typeId) {
        return CircleItemFragment.newInstance(CircleItemFragment.TYPE_MY, typeId, -1);
    }

    @Override
    protected boolean hasCreateEntry() {
        return false;
    }
}
