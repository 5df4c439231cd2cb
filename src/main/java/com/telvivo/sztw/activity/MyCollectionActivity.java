/*
 * Hosts the collection list fragment under the 我的收藏 title. When the delete dialog is confirmed, it
 * forwards the confirmation to that fragment.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.MyCollectionFragment;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity2 {
    private static final String TAG = "MyCollectionActivity";

    @Override
    protected Fragment getFragment() {
        return new MyCollectionFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "我的收藏";
    }

    /**
     * Confirm callback of DeleteCollectionDialogFragment: removes the collection the fragment
     * marked.
     */
    public void doPositiveClick() {
        // Looked up in the container on each confirm, so the currently attached instance gets the
        // call; a null result deletes nothing.
        MyCollectionFragment fragment = (MyCollectionFragment) getSupportFragmentManager()
                .findFragmentById(getFragmentContainerId());
        if (fragment != null) {
            fragment.deleteCollection();
        }
    }

    /**
     * Cancel leaves the list unchanged.
     */
    public void doNegativeClick() {
    }
}
