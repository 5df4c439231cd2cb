package com.telvivo.sztw.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView / GridView adapter for one item layout. It keeps its own copy of the items; subclasses
 * fill each row in convert.
 */
public abstract class CommonAdapter<T> extends android.widget.BaseAdapter {

    private final Context mContext;
    private final int mItemLayoutId;
    private List<T> mDatas;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        mContext = context;
        mItemLayoutId = itemLayoutId;
        mDatas = copyOf(datas);
    }

    /**
     * Fills one row with its item.
     */
    public abstract void convert(ViewHolder helper, T item);

    /**
     * Replaces the items with those of the given list and redraws.
     */
    public void onDateChange(List<T> datas) {
        mDatas = copyOf(datas);
        notifyDataSetChanged();
    }

    /**
     * Puts the items before the first row.
     */
    public void addDataFirst(List<T> datas) {
        if (datas != null) {
            mDatas.addAll(0, datas);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes these items (matched with equals) from the rows.
     */
    public void removeData(List<T> datas) {
        if (datas != null) {
            mDatas.removeAll(datas);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the item of one row.
     */
    public void setData(int position, T item) {
        if (position >= 0 && position < mDatas.size()) {
            mDatas.set(position, item);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    private static <T> List<T> copyOf(List<T> datas) {
        return datas == null ? new ArrayList<T>() : new ArrayList<T>(datas);
    }
}
