package com.telvivo.sztw.widget.expandablerecyclerview.model;

import java.util.List;

/**
 * Item of a parent row in an ExpandableRecyclerViewAdapter; its children are shown under it
 * while it is expanded.
 */
public abstract class ParentListItem {

    /**
     * Children of this parent, or null when it has none.
     */
    public abstract List<?> getChildItemList(int parentPosition);

    /**
     * Whether the children show when the parent first appears.
     */
    public boolean isInitiallyExpanded() {
        return false;
    }
}
