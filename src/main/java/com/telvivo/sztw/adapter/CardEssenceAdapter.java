/*
 * Shows cards with a single row type, inflating item_card_essence into a CardEssenceViewHolder;
 * data, counting and binding are inherited from BaseAdapter.
 */
package com.telvivo.sztw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.adapter.viewholder.CardEssenceViewHolder;

import java.util.List;

public class CardEssenceAdapter extends BaseAdapter {

    private static final String TAG = "CardAllAdapter";
    private Context mContext;

    public CardEssenceAdapter(Context context, List<?> data) {
        super(context, data);
        mContext = context;
    }

    @Override
    public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // The viewType is ignored, so every row gets the same layout and holder.
        return new CardEssenceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_card_essence, parent, false));
    }


}
