package com.telvivo.sztw.widget.expandablerecyclerview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

import com.telvivo.sztw.widget.expandablerecyclerview.adapter.ExpandableRecyclerViewAdapter;

/**
 * Holder of a child row of an ExpandableRecyclerViewAdapter. Clicks on the child views named by
 * its ViewHolderCallbacks (and on any view it is set as listener of) go to
 * ViewHolderCallbacks.onClick with the row's positions.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ExpandableRecyclerViewAdapter mAdapter;
    private ViewHolderCallbacks mViewHolderCallbacks;

    public ChildViewHolder(View itemView) {
        this(itemView, null, null);
    }

    public ChildViewHolder(View itemView, ExpandableRecyclerViewAdapter adapter, ViewHolderCallbacks callbacks) {
        super(itemView);
        mAdapter = adapter;
        setViewHolderCallbacks(callbacks);
    }

    /**
     * Sets the callbacks and registers this holder as click listener of the child views they
     * name.
     */
    public void setViewHolderCallbacks(ViewHolderCallbacks callbacks) {
        mViewHolderCallbacks = callbacks;
        if (callbacks == null) {
            return;
        }
        int[] ids = callbacks.getNeedRegisterClickListenerChildViewIds();
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            View child = itemView.findViewById(id);
            if (child != null) {
                child.setOnClickListener(this);
            }
        }
    }

    /**
     * Callbacks of this holder, or null.
     */
    public ViewHolderCallbacks getViewHolderCallbacks() {
        return mViewHolderCallbacks;
    }

    @Override
    public void onClick(View v) {
        int flatPosition = getAdapterPosition();
        ExpandableRecyclerViewAdapter adapter = findAdapter();
        if (mViewHolderCallbacks == null || adapter == null || flatPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int childPosition = adapter.getChildPosition(flatPosition);
        int parentPosition = adapter.getParentPosition(flatPosition);
        mViewHolderCallbacks.onClick(this, v, childPosition, flatPosition, parentPosition,
                flatPosition - childPosition - 1);
    }

    private ExpandableRecyclerViewAdapter findAdapter() {
        if (mAdapter != null) {
            return mAdapter;
        }
        ViewParent parent = itemView.getParent();
        if (parent instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) parent).getAdapter();
            if (adapter instanceof ExpandableRecyclerViewAdapter) {
                return (ExpandableRecyclerViewAdapter) adapter;
            }
        }
        return null;
    }
}
