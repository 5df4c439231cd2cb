/*
 * Shows a card in the essence list and opens the card detail screen when clicked. The constructor
 * registers the holder as its own callbacks and looks up three views. bind only casts the data,
 * and onItemClick starts CardDetailActivity without reading any bound item.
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

public class CardEssenceViewHolder extends BaseViewHolder
        implements BaseViewHolder.Callbacks{
    private static final String TAG = CardAllViewHolder.class.getSimpleName();
    private ImageView iv_card_pic;
    private TextView tv_card_title;
    private TextView tv_card_subject;

    public CardEssenceViewHolder(View itemView) {
        super(itemView);
        setCallbacks(this);
        iv_card_pic = (ImageView) itemView.findViewById(R.id.iv_card_pic);
        tv_card_title = (TextView) itemView.findViewById(R.id.tv_card_title);
        tv_card_subject = (TextView) itemView.findViewById(R.id.tv_card_subject);
    }

    @Override
    public void bind(BaseViewHolder holder, Object data) {
        // The cast throws ClassCastException for any data that is not a CardItem. The result is
        // held only in this local variable.
        CardItem item = (CardItem) data;
    }

    @Override
    public void onItemClick(View view, int position) {
        Context context = view.getContext();
        // The intent carries no extras, so the detail screen gets no card id from this row.
        final Intent intent = new Intent(context, CardDetailActivity.class);
        context.startActivity(intent);
    }
}
