/*
 * Hosts the post-creation fragment for the circle named by the circleId extra, or -1 when the
 * extra is absent.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.CardPostFragment2;

/**
 * 发帖子
 */
public class CardPostActivity extends BaseActivity2 {
    private static final String TAG = "CardPostActivity";
    /**
     * Set only when getFragment runs, and init calls getFragment only when the container is empty,
     * so after recreation with a restored fragment this field stays null.
     */
    private CardPostFragment2 fragment;

    @Override
    protected Fragment getFragment() {
        int circleId = -1;
        Intent intent = getIntent();
        if (intent!=null){
            circleId = intent.getIntExtra("circleId", -1);
        }
        fragment = CardPostFragment2.newInstance(circleId);
        return fragment;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.card_post);
    }

    /**
     * Only forwards to the default back handling.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
