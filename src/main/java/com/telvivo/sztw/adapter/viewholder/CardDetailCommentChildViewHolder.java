/*
 * Child row of the card-detail comment list. It shows one reply as a single line of text. bind
 * picks one of two string resources, depending on whether the reply names a recipient.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.model.ReplyItem;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ChildViewHolder;

/**
 * 描述：卡片详情评论(子项)ViewHolder
 */
public class CardDetailCommentChildViewHolder extends ChildViewHolder {

    private static final String TAG = CardDetailCommentChildViewHolder.class.getSimpleName();
    private TextView tv_comment_child;

    public CardDetailCommentChildViewHolder(View view) {
        super(view);
        tv_comment_child = (TextView) view.findViewById(R.id.tv_comment_child);
    }

    public void bind(ReplyItem replyItem) {
        if (replyItem != null) {
            String replyForm = itemView.getContext().getString(R.string.form_reply);
            String commentFrom = replyItem.getUsername();
            String commentTo = replyItem.getTo_name();
            String comment = replyItem.getComment();
            // When to_name is non-null, R.string.form_reply gets three arguments: sender,
            // recipient and comment. Otherwise R.string.form_reply2 gets only the sender and the
            // comment. An empty to_name still takes the three-argument form, because only null is
            // tested.
            tv_comment_child.setText(commentTo != null ? String.format(replyForm, commentFrom, commentTo,
                    comment) : itemView.getContext().getString(R.string.form_reply2, commentFrom, comment));
        }
    }
}
