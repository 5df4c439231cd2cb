/*
 * Shows the replies under one comment, taking the parent CardDetailParentItem from the
 * serializable extra named by EXTRA_COMMENT_PARENT, or null when it is absent. The null title
 * leaves the title text empty.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telvivo.sztw.fragment.CommentChildListFragment;
import com.telvivo.sztw.model.CardDetailParentItem;

/**
 * 子评论列表
 */
public class CommentChildListActivity extends BaseActivity2 {
    /**
     * Callers must use this key when they put the parent comment into the launching intent.
     */
    public static final String EXTRA_COMMENT_PARENT = "comment_parent";
    private static final String TAG = "CommentChildListActivity";

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected Fragment getFragment() {
        Intent intent = getIntent();
        return CommentChildListFragment.newInstance(intent != null ?
                (CardDetailParentItem) intent.getSerializableExtra(EXTRA_COMMENT_PARENT) : null);
    }
}
