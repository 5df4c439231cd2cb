package com.telvivo.sztw.widget.expandablerecyclerview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Binding and child-view clicks of one row of an ExpandableRecyclerViewAdapter.
 */
public interface ViewHolderCallbacks {

    /**
     * Ids of the child views whose clicks go to {@link #onClick}.
     */
    int[] getNeedRegisterClickListenerChildViewIds();

    void bindData(RecyclerView.ViewHolder holder, Object data);

    /**
     * @param childPosition      position of the child in its parent's child list
     * @param flatPosition       adapter position of the clicked row
     * @param parentPosition     position of the parent in the parent list
     * @param parentFlatPosition adapter position of the parent row
     */
    void onClick(RecyclerView.ViewHolder holder, View clickView, int childPosition, int flatPosition,
                 int parentPosition, int parentFlatPosition);
}
