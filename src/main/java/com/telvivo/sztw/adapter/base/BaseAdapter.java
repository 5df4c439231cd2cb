package com.telvivo.sztw.adapter.base;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter base. It works on the very list object it is given (setData keeps the
 * caller's list), builds rows through getViewHolder and binds them through the holder's
 * Callbacks / Callbacks2.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Where addData(AddType, List) puts the new items: LASE appends them after the last row.
     */
    public enum AddType {
        LASE
    }

    /**
     * Test mode for subclasses: when set, they report {@link #count} rows instead of the data
     * size.
     */
    protected boolean isTest;
    protected int count;

    private List<Object> mData;

    public BaseAdapter(Context context) {
        this(context, new ArrayList<Object>());
    }

    /**
     * Keeps the given list itself, so later changes made through the adapter show in it.
     */
    public BaseAdapter(Context context, List<?> data) {
        setDataInternal(data);
    }

    /**
     * Builds the holder of one row; its Callbacks decide how the row is bound and clicked.
     */
    public abstract BaseViewHolder getViewHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).dispatchBind(getData(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * The list the adapter shows (the caller's own list after setData); null only after
     * setData(null).
     */
    public List getData() {
        return mData;
    }

    /**
     * Item of one row, or null when the position is outside the data.
     */
    public Object getData(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    /**
     * Shows the given list, keeping the list object itself.
     */
    public void setData(List<?> data) {
        setDataInternal(data);
        notifyDataSetChanged();
    }

    /**
     * Appends the items after the last row.
     */
    public void addItems(List<?> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        ensureData();
        int start = mData.size();
        mData.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void addData(AddType type, List<?> items) {
        if (type == AddType.LASE) {
            addItems(items);
        }
    }

    /**
     * Inserts the items so that the first of them is at the given position.
     */
    public void addData(int position, List<?> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        ensureData();
        mData.addAll(position, items);
        notifyItemRangeInserted(position, items.size());
    }

    public void removeData(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void removeAllData() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Decoration whose offsets come from {@link #getItemOffsets}.
     */
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                BaseAdapter.this.getItemOffsets(outRect, view, parent, state);
            }
        };
    }

    /**
     * Space around one row; none by default.
     */
    protected void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    }

    @SuppressWarnings("unchecked")
    private void setDataInternal(List<?> data) {
        mData = (List<Object>) data;
    }

    private void ensureData() {
        if (mData == null) {
            mData = new ArrayList<Object>();
        }
    }
}
