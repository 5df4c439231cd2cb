/*
 * A message-list row holder with no views or data binding beyond what BaseViewHolder provides.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.view.View;

import com.telvivo.sztw.adapter.base.BaseViewHolder;

public class MessageMyCommentViewHolder extends BaseViewHolder {
    private static final String TAG = "MessageMyPostCardViewHolder";

    public MessageMyCommentViewHolder(View itemView) {
        super(itemView);
    }
}
