/*
 * Lists circles with one row type: each holder wraps an inflated item_circle view, and the data
 * list passed to the constructor is handed to BaseAdapter.
 */
package com.telvivo.sztw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.adapter.viewholder.CircleItemViewHolder;

import java.util.List;

/**
 * 圈子列表
 */
public class CircleItemAdapter extends BaseAdapter {
    private static final String TAG = "CircleItemAdapter";
    private Context mContext;

    public CircleItemAdapter(Context context, List<com.umeng.message.proguard.T> data) {
        super(context, data);
        mContext = context;
    }


    @Override
    public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Passing false keeps the view detached, so that RecyclerView can attach it itself while
        // the parent still supplies layout params.
        return new CircleItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_circle, parent, false));
    }


}
