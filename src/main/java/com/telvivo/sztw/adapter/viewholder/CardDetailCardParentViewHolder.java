/*
 * Parent row of the expandable card-detail list. It shows a post author's avatar, nickname,
 * release time, title and content. The constructor looks up the five views once, and bind fills
 * them from a CardDetailParentItem. A null item leaves every view as it was.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.model.CardDetailParentItem;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ParentViewHolder;

import java.util.Date;

/**
 * 描述：卡片详情卡片帖子(父项)ViewHolder
 */
public class CardDetailCardParentViewHolder extends ParentViewHolder {

    private static final String TAG = CardDetailCardParentViewHolder.class.getSimpleName();

    private ImageView iv_head_portrait;
    /*用户昵称*/
    private TextView tv_nickname;
    /*发布时间*/
    private TextView tv_date;
    /*帖子标题*/
    private TextView tv_title;
    /*帖子内容*/
    private TextView tv_content;

    public CardDetailCardParentViewHolder(View view) {
        super(view);
        iv_head_portrait = (ImageView) view.findViewById(R.id.iv_head_portrait);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
    }

    /**
     * The avatar goes through Communications.setNetImage with mode 1, and the text fields are set
     * directly. Nothing is cleared when the item is null.
     */
    public void bind(CardDetailParentItem cardParentItem) {
        if (cardParentItem != null) {
           Communications.setNetImage(cardParentItem.getHeadUrl(),iv_head_portrait,1);
            tv_nickname.setText(cardParentItem.getName());
            // getTime is passed to new Date(long), which reads it as milliseconds since the epoch.
            // For example, 1000 is one second after midnight on the epoch day.
            // Utils.getReleaseTime then turns that Date into the shown text.
            tv_date.setText(Utils.getReleaseTime(new Date(cardParentItem.getTime())));
            tv_title.setText(cardParentItem.getTitle());
            tv_content.setText(cardParentItem.getContent());
        }
    }
}
