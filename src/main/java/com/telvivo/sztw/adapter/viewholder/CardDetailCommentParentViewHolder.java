/*
 * Parent row of the card-detail comment list. It shows the commenter's avatar, nickname, release
 * time and comment text. The constructor looks up all five views, including the comment button.
 * bind fills only the four display views from a CardDetailParentItem and skips everything when the
 * item is null.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.model.CardDetailParentItem;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ParentViewHolder;

import java.util.Date;

/**
 * 描述：卡片详情评论(父项)ViewHolder
 */
public class CardDetailCommentParentViewHolder extends ParentViewHolder {

    private static final String TAG = CardDetailCommentParentViewHolder.class.getSimpleName();
    private ImageView iv_head_portrait;
    private TextView tv_nickname;
    private TextView tv_date;
    private TextView tv_comment_parent;
    private ImageButton ib_comment;

    public CardDetailCommentParentViewHolder(View view) {
        super(view);
        iv_head_portrait = (ImageView) view.findViewById(R.id.iv_head_portrait);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_comment_parent = (TextView) view.findViewById(R.id.tv_comment_parent);
        ib_comment = (ImageButton) view.findViewById(R.id.ib_comment);
    }

    /**
     * This uses the same item type as the card parent row. Here getContent is shown as the comment
     * body, and no title is used.
     */
    public void bind(CardDetailParentItem commentItem){
        if(commentItem != null){
           Communications.setNetImage(commentItem.getHeadUrl(),iv_head_portrait,1);
            tv_nickname.setText(commentItem.getName());
            // The item's time goes through new Date(long) as milliseconds since the epoch, and
            // Utils.getReleaseTime formats it for display.
            tv_date.setText(Utils.getReleaseTime(new Date(commentItem.getTime())));
            tv_comment_parent.setText(commentItem.getContent());
        }
    }
}
