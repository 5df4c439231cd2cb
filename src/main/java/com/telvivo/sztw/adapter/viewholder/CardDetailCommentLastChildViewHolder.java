/*
 * Last child row of the card-detail comment list. It builds its reply text the same way as
 * CardDetailCommentChildViewHolder, from the same view id and string resources. A null reply
 * leaves the text unchanged.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.model.ReplyItem;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ChildViewHolder;

/**
 * 描述：卡片详情评论最后一项(子项)ViewHolder
 */
public class CardDetailCommentLastChildViewHolder extends ChildViewHolder {

    private static final String TAG = "CardDetailCommentChildViewHolder";
    private TextView tv_comment_child;

    public CardDetailCommentLastChildViewHolder(View view) {
        super(view);
        tv_comment_child = (TextView) view.findViewById(R.id.tv_comment_child);
    }

    public void bind(ReplyItem replyItem) {
        if (replyItem != null) {
            String replyForm = itemView.getContext().getString(R.string.form_reply);
            String commentFrom = replyItem.getUsername();
            String commentTo = replyItem.getTo_name();
            String comment = replyItem.getComment();
            // A non-null to_name selects form_reply with sender, recipient and comment. A null
            // to_name selects form_reply2 with only sender and comment, so an empty name still
            // counts as a recipient.
            tv_comment_child.setText(commentTo != null ? String.format(replyForm, commentFrom, commentTo,
                    comment) : itemView.getContext().getString(R.string.form_reply2, commentFrom, comment));
        }
    }
}
