/*
 * Shows circle rows built from item_circle_my, using an inflater created once in the constructor
 * and reused for every holder. It also overrides getItemOffsets to push the first row down by a
 * large divider height, leaving every other row's spacing unchanged.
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
import com.telvivo.sztw.adapter.viewholder.CircleMyViewHolder;

import java.util.List;

public class CircleMyAdapter extends BaseAdapter {

    private static final String TAG = "CircleMyAdapter";
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public CircleMyAdapter(Context context, List<?> data) {
        super(context, data);
        mContext = context;
        // The inflater is cached here so that each call to getViewHolder reuses it instead of
        // looking it up again.
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new CircleMyViewHolder(mLayoutInflater.inflate(R.layout.item_circle_my, parent, false));
    }


    @Override
    protected void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position, such as one being removed, yields -1 and so gets no
        // offset.
        int position = parent.getChildAdapterPosition(view); // item position
        // Only the first row gets a top gap of item_divider_height_big; for other positions
        // outRect is left as it was passed in.
        if (position == 0) {
            outRect.set(0, view.getResources().getDimensionPixelSize(R.dimen.item_divider_height_big), 0, 0);
        }
    }
}
