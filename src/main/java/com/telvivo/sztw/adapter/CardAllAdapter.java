/*
 * Feeds a RecyclerView a card list with one header row at position 0 followed by one row per data
 * element. getItemViewType picks the type from the position, getViewHolder inflates the layout for
 * that type, and onBindViewHolder binds item rows to the data element one index back. getItemCount
 * adds one row for the header so that the positions line up.
 */
package com.telvivo.sztw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.adapter.viewholder.CardAllViewHolder;
import com.telvivo.sztw.adapter.viewholder.CircleDetailHeaderViewHolder;

import java.util.List;

public class CardAllAdapter extends BaseAdapter {

    private static final String TAG = "CardAllAdapter";
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private Context mContext;

    public CardAllAdapter(Context context, List<?> data) {
        super(context, data);
        mContext = context;
    }


    @Override
    public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        // Any view type other than these two constants leaves the holder null.
        if (viewType == TYPE_HEADER) {
            baseViewHolder = new CircleDetailHeaderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_circle_detail_header, parent, false));
        } else if (viewType == TYPE_ITEM) {
            baseViewHolder = new CardAllViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_card, parent, false));
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CircleDetailHeaderViewHolder) {
            CircleDetailHeaderViewHolder circleDetailHeaderViewHolder = (CircleDetailHeaderViewHolder) holder;
        } else if (holder instanceof CardAllViewHolder) {
            CardAllViewHolder cardAllViewHolder = (CardAllViewHolder) holder;
            // Item positions start at 1, so position 1 binds element 0.
            if (getData() != null) {
                // position 0 is the header, so item data is shifted by one
                cardAllViewHolder.bind(cardAllViewHolder, getData().get(position - 1));
            }
        }
    }

    @Override
    public int getItemCount() {
        int count;
        // When isTest is set, the count field replaces the size of the data.
        if (isTest) {
            count = this.count;
        } else {
            List<?> data = getData();
            // Null data gives 0 rows, with no header at all. A list of 3 gives 4 rows: the header
            // at position 0 and items at positions 1 to 3.
            count = data == null ? 0 : data.size() + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header, so getItemCount must leave room for it or the last element
        // would never show.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }
}
