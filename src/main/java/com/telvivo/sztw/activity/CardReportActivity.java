/*
 * Opens the report form for one post. The post id comes from the post_id extra and is -1 when the
 * intent lacks it.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.CardReportFragment;

/**
 * 举报贴主
 */

public class CardReportActivity extends BaseActivity2{
    private static final String TAG = "CardReportActivity";

    @Override
    protected Fragment getFragment() {
        int cardId = -1;
        Intent intent = getIntent();
        if (intent != null){
            cardId = intent.getIntExtra("post_id", -1);
        }
        return CardReportFragment.newInstance(cardId);
    }

    @Override
    protected String getToolbarTitle() {
        return "举报";
    }
}
