package com.telvivo.sztw.widget.expandablerecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.sztw.widget.expandablerecyclerview.model.ParentListItem;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ChildViewHolder;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ParentViewHolder;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ViewHolderCallbacks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RecyclerView adapter over a list of parents, each followed by its children while it is
 * expanded. The adapter works on the caller's parent list: after changing it, call
 * notifyParentItemRemoved / notifyParentItemRangeRemoved, or notifyDataSetChanged for any other
 * change. Tapping a parent row expands or collapses it unless setExpandable(false) was called.
 * Parent view types (getParentType) and child view types (getChildType) must differ.
 */
public abstract class ExpandableRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<? extends ParentListItem> mParentItemList;

    /**
     * The rows as last shown: a Row per parent and per visible child.
     */
    private final List<Row> mRows = new ArrayList<Row>();
    private final Map<ParentListItem, Boolean> mExpanded = new IdentityHashMap<ParentListItem, Boolean>();
    private final Set<Integer> mParentTypes = new HashSet<Integer>();
    private boolean mExpandable = true;
    private boolean mOwnNotification;

    public ExpandableRecyclerViewAdapter(List<? extends ParentListItem> parentItemList) {
        mParentItemList = parentItemList == null ? new ArrayList<ParentListItem>() : parentItemList;
        buildRows();
        // Any change the subclass announces itself (notifyDataSetChanged and the like) rebuilds
        // the rows from the parent list.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rebuildUnlessOwn();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                rebuildUnlessOwn();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                rebuildUnlessOwn();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                rebuildUnlessOwn();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                rebuildUnlessOwn();
            }
        });
    }

    public abstract ParentViewHolder onCreateParentViewHolder(ViewGroup parent, int parentType);

    public abstract ChildViewHolder onCreateChildViewHolder(ViewGroup child, int childType);

    public abstract void onBindParentViewHolder(ParentViewHolder parentViewHolder, int adapterParentPosition,
                                                int parentPosition, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(ChildViewHolder childViewHolder, int adapterChildPosition,
                                               int parentPosition, int childPosition, Object childListItem);

    /**
     * View type of the parent at parentPosition.
     */
    public int getParentType(int parentPosition) {
        return 0;
    }

    /**
     * View type of a child row; must differ from every parent type.
     */
    public int getChildType(int parentPosition, int childPosition) {
        return 1;
    }

    /**
     * Whether tapping a parent row expands or collapses it (true at first).
     */
    public void setExpandable(boolean expandable) {
        mExpandable = expandable;
    }

    /**
     * Whether the row at this adapter position is a parent row.
     */
    public boolean isAdapterParentPosition(int adapterPosition) {
        return adapterPosition >= 0 && adapterPosition < mRows.size() && mRows.get(adapterPosition).isParent();
    }

    /**
     * Position in the parent list of the row at this adapter position (the row itself or the
     * parent of a child row); -1 if there is no such row.
     */
    public int getParentPosition(int adapterPosition) {
        if (adapterPosition < 0 || adapterPosition >= mRows.size()) {
            return -1;
        }
        return mRows.get(adapterPosition).parentPosition;
    }

    /**
     * Position of a child row in its parent's child list; -1 for a parent row.
     */
    public int getChildPosition(int adapterPosition) {
        if (adapterPosition < 0 || adapterPosition >= mRows.size()) {
            return -1;
        }
        return mRows.get(adapterPosition).childPosition;
    }

    /**
     * To be called after the parent at parentPosition was removed from the list.
     */
    public void notifyParentItemRemoved(int parentPosition) {
        notifyParentItemRangeRemoved(parentPosition, 1);
    }

    /**
     * To be called when itemCount parents starting at parentPositionStart are removed from the
     * list (before or after the removal itself): their rows and their children's rows go.
     */
    public void notifyParentItemRangeRemoved(int parentPositionStart, int itemCount) {
        int start = -1;
        int end = mRows.size();
        for (int i = 0; i < mRows.size(); i++) {
            Row row = mRows.get(i);
            if (row.isParent() && row.parentPosition == parentPositionStart && start < 0) {
                start = i;
            }
            if (row.isParent() && row.parentPosition == parentPositionStart + itemCount) {
                end = i;
                break;
            }
        }
        if (start < 0 || itemCount <= 0) {
            return;
        }
        List<Row> removed = new ArrayList<Row>(mRows.subList(start, end));
        mRows.subList(start, end).clear();
        for (Row row : removed) {
            if (row.isParent()) {
                mExpanded.remove(row.parent);
            }
        }
        for (int i = start; i < mRows.size(); i++) {
            mRows.get(i).parentPosition -= itemCount;
        }
        mOwnNotification = true;
        notifyItemRangeRemoved(start, end - start);
        mOwnNotification = false;
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Row row = mRows.get(position);
        if (row.isParent()) {
            int type = getParentType(row.parentPosition);
            mParentTypes.add(type);
            return type;
        }
        return getChildType(row.parentPosition, row.childPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mParentTypes.contains(viewType)) {
            final ParentViewHolder holder = onCreateParentViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mExpandable) {
                        toggleParent(holder.getAdapterPosition());
                    }
                }
            });
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Row row = mRows.get(position);
        if (row.isParent()) {
            onBindParentViewHolder((ParentViewHolder) holder, position, row.parentPosition, row.parent);
        } else {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            onBindChildViewHolder(childViewHolder, position, row.parentPosition, row.childPosition, row.child);
            ViewHolderCallbacks callbacks = childViewHolder.getViewHolderCallbacks();
            if (callbacks != null) {
                callbacks.bindData(childViewHolder, row.child);
            }
        }
    }

    private void toggleParent(int adapterPosition) {
        if (!isAdapterParentPosition(adapterPosition)) {
            return;
        }
        Row parentRow = mRows.get(adapterPosition);
        List<?> children = parentRow.parent.getChildItemList(parentRow.parentPosition);
        if (children == null || children.isEmpty()) {
            return;
        }
        boolean expanded = isExpanded(parentRow.parent);
        mExpanded.put(parentRow.parent, !expanded);
        mOwnNotification = true;
        if (expanded) {
            int count = 0;
            while (adapterPosition + 1 < mRows.size() && !mRows.get(adapterPosition + 1).isParent()) {
                mRows.remove(adapterPosition + 1);
                count++;
            }
            notifyItemRangeRemoved(adapterPosition + 1, count);
        } else {
            for (int i = 0; i < children.size(); i++) {
                mRows.add(adapterPosition + 1 + i, Row.child(parentRow.parentPosition, i, children.get(i)));
            }
            notifyItemRangeInserted(adapterPosition + 1, children.size());
        }
        mOwnNotification = false;
    }

    private boolean isExpanded(ParentListItem parent) {
        Boolean expanded = mExpanded.get(parent);
        if (expanded == null) {
            expanded = parent.isInitiallyExpanded();
            mExpanded.put(parent, expanded);
        }
        return expanded;
    }

    private void rebuildUnlessOwn() {
        if (!mOwnNotification) {
            buildRows();
        }
    }

    private void buildRows() {
        mRows.clear();
        for (int p = 0; p < mParentItemList.size(); p++) {
            ParentListItem parent = mParentItemList.get(p);
            mRows.add(Row.parent(p, parent));
            List<?> children = parent.getChildItemList(p);
            if (children != null && isExpanded(parent)) {
                for (int c = 0; c < children.size(); c++) {
                    mRows.add(Row.child(p, c, children.get(c)));
                }
            }
        }
    }

    /**
     * One row: a parent (childPosition -1) or one of its children.
     */
    private static class Row {
        int parentPosition;
        final int childPosition;
        final ParentListItem parent;
        final Object child;

        private Row(int parentPosition, int childPosition, ParentListItem parent, Object child) {
            this.parentPosition = parentPosition;
            this.childPosition = childPosition;
            this.parent = parent;
            this.child = child;
        }

        static Row parent(int parentPosition, ParentListItem parent) {
            return new Row(parentPosition, -1, parent, null);
        }

        static Row child(int parentPosition, int childPosition, Object child) {
            return new Row(parentPosition, childPosition, null, child);
        }

        boolean isParent() {
            return childPosition < 0;
        }
    }
}
