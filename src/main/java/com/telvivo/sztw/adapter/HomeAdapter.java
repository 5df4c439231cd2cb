/*
 * Feeds a RecyclerView with one header row at position 0, followed by one card row per data item,
 * so card positions are shifted by one. Header content is supplied separately through setNewData,
 * and the item offsets put a fixed gap above every card.
 */
package com.telvivo.sztw.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.adapter.viewholder.CardAllViewHolder;
import com.telvivo.sztw.adapter.viewholder.HomeHeaderViewHolder;
import com.telvivo.sztw.model.MainHeaderDataVO;
import com.telvivo.sztw.util.LogUtil;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
    private static final String TAG = "HomeAdapter";

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_CARD = 2;

    private Context mContext;
    private List<?> mData;
    /**
     * Stays null until setNewData is called, and the header holder receives that null if it is
     * bound before then.
     */
    private MainHeaderDataVO mHeaderData;

    public HomeAdapter(Context context, List<?> data) {
        super(context, data);
        mContext = context;
        mData = data;
    }

    /**
     * Only row 0 is rebound, so the cards keep their state; the header holder picks up the new
     * data on that rebind.
     */
    public void setNewData(MainHeaderDataVO data) {
        mHeaderData = data;
        notifyItemChanged(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CardAllViewHolder) {
            CardAllViewHolder cardAllViewHolder = (CardAllViewHolder) holder;
            // Row positions run one ahead of data indexes because of the header, so row 3 binds
            // data item 2.
            cardAllViewHolder.bind(cardAllViewHolder, mData.get(position - 1));
        } else if (holder instanceof HomeHeaderViewHolder) {
            HomeHeaderViewHolder homeHeaderViewHolder = (HomeHeaderViewHolder) holder;
            homeHeaderViewHolder.bind(homeHeaderViewHolder, mHeaderData);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty data list still shows the header.
        return super.getItemCount() + 1;
    }

    @Override
    public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;

        if (viewType == TYPE_HEADER) {
            LogUtil.LogE(TAG, "***********new HomeHeaderViewHolder*************");
            viewHolder = new HomeHeaderViewHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_home_header, parent, false));
        } else {
            viewHolder = new CardAllViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_card, parent, false));
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_CARD;
    }

    @Override
    protected void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        // Rows after the header get a top gap. The header at 0, and a view with no adapter
        // position (-1), get none.
        if (childAdapterPosition > 0) {
            outRect.set(0, mContext.getResources().getDimensionPixelSize(R.dimen.item_divider_height_big), 0, 0);
        }
    }
}
