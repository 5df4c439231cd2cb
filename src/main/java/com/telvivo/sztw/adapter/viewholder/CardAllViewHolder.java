/*
 * Shows one card as a list row and opens the card detail screen when the row is clicked. The
 * constructor registers the holder as its own BaseViewHolder callbacks and then looks up the row's
 * views. bind casts the data to CardItem and keeps it in mItem. onItemClick reads that kept item,
 * so bind must run before any click is handled.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CardDetailActivity;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.model.CardItem;

/**
 * 全部卡片
 */
public class CardAllViewHolder extends BaseViewHolder
        implements BaseViewHolder.Callbacks{
    private static final String TAG = CardAllViewHolder.class.getSimpleName();
    private ImageView iv_card_pic;
    private TextView tv_card_title;
    /*卡片主题*/
    private TextView tv_card_subject;
    private ImageView iv_card_recommend;
    private ImageView iv_card_essence;
    /**
     * Card from the most recent bind. It is replaced each time a recycled holder is rebound, so a
     * click always uses the row's current card.
     */
    private CardItem mItem;

    public CardAllViewHolder(View itemView) {
        super(itemView);
        setCallbacks(this);
        iv_card_pic = (ImageView) itemView.findViewById(R.id.iv_card_pic);
        tv_card_title = (TextView) itemView.findViewById(R.id.tv_card_title);
        tv_card_subject = (TextView) itemView.findViewById(R.id.tv_card_subject);
        iv_card_recommend = (ImageView) itemView.findViewById(R.id.iv_card_recommend);
        iv_card_essence = (ImageView) itemView.findViewById(R.id.iv_card_essence);
        
        

    }

    @Override
    public void bind(BaseViewHolder holder, Object data) {
        // The cast throws ClassCastException if the adapter passes anything other than a CardItem.
        mItem = (CardItem) data;

    }

    @Override
    public void onItemClick(View view, int position) {
        // Uses the clicked view's context, so the holder keeps no Context of its own. The intent
        // carries the id of the card bound last.
        Context context = view.getContext();
        final Intent intent = new Intent(context, CardDetailActivity.class);
        // If no bind has run yet, mItem is null and this line throws NullPointerException.
        intent.putExtra("post_id", mItem.getId());
        context.startActivity(intent);
    }
}
