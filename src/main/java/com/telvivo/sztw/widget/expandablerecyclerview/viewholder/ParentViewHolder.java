package com.telvivo.sztw.widget.expandablerecyclerview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Holder of a parent row of an ExpandableRecyclerViewAdapter.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The view with the given id inside the row (looked up once), or null if there is none.
     */
    public View getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) {
                mViews.put(id, view);
            }
        }
        return view;
    }
}
