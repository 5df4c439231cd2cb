/*
 * Shows one post's detail fragment, built from the post_id and circleId intent extras. A missing
 * extra or a missing intent gives -1 for that value.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.CardDetailFragment;

/**
 * 帖子详情
 */
public class CardDetailActivity extends BaseActivity2 {
    private static final String TAG = "CardDetailActivity";

    @Override
    protected Fragment getFragment() {
        int post_id = -1, circleId = -1;
        Intent intent = getIntent();
        if (intent != null) {
            post_id = intent.getIntExtra("post_id", -1);
            circleId = intent.getIntExtra("circleId", -1);
        }
        // The factory takes the circle id first and the post id second, the reverse of the order
        // in which the extras are read.
        return CardDetailFragment.newInstance(circleId, post_id);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.card_detail);
    }
}
