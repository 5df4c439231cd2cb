/*
 * Drives an expandable list of orders, in which each OrderParent row may expand into OrderChild
 * rows. Each kind of row has two layouts. A parent uses one layout when it has several children,
 * and another when it has at most one child or the order is invalid. A child uses one layout
 * normally and another when it is the last child of its order. getParentType and getChildType pick
 * the layout, the create methods inflate the matching holder, and the bind methods cast the item
 * and hand it to that holder. An ItemDecoration adds spacing above parent rows.
 */
package com.telvivo.sztw.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.viewholder.NonPaymentChildViewHolder;
import com.telvivo.sztw.adapter.viewholder.NonPaymentEndChildViewHolder;
import com.telvivo.sztw.adapter.viewholder.NonPaymentNoChildParentViewHolder;
import com.telvivo.sztw.adapter.viewholder.NonPaymentParentViewHolder;
import com.telvivo.sztw.model.OrderChild;
import com.telvivo.sztw.model.OrderParent;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.widget.expandablerecyclerview.adapter.ExpandableRecyclerViewAdapter;
import com.telvivo.sztw.widget.expandablerecyclerview.model.ParentListItem;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ChildViewHolder;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ParentViewHolder;

import java.util.List;

public class NonPaymentAdapter extends ExpandableRecyclerViewAdapter {
    private static final String TAG = "NonPaymentAdapter";

    /**
     * Parent types 1 and 2 and child types 3 and 4 are the only values the create and bind methods
     * handle.
     */
    private static final int TYPE_NON_PAYMENT_PARENT = 1;
    private static final int TYPE_NON_PAYMENT_PARENT_NO_CHILD = 2;
    private static final int TYPE_NON_PAYMENT_CHILD = 3;
    private static final int TYPE_NON_PAYMENT_CHILD_END = 4;

    private Context mContext;
    private List<? extends ParentListItem> mParentListItems;
    private LayoutInflater mLayoutInflater;

    /**
     * Every list item must be an OrderParent, since the type and bind methods cast to it.
     */
    public NonPaymentAdapter(Context context, List<? extends ParentListItem> parentListItems) {
        super(parentListItems);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mParentListItems = parentListItems;
    }

    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup parent, int parentType) {
        ParentViewHolder parentViewHolder = null;

        if (parentType == TYPE_NON_PAYMENT_PARENT) {
            parentViewHolder = new NonPaymentParentViewHolder(mLayoutInflater.inflate(R.layout.item_my_order_non_payment_parent_has_children, parent, false));
        } else if (parentType == TYPE_NON_PAYMENT_PARENT_NO_CHILD) {
            parentViewHolder = new NonPaymentNoChildParentViewHolder(mLayoutInflater.inflate(R.layout.item_my_order_non_payment_parent_no_child, parent, false));
        }

        return parentViewHolder;
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup child, int childType) {
        ChildViewHolder childViewHolder = null;

        if (childType == TYPE_NON_PAYMENT_CHILD) {
            childViewHolder = new NonPaymentChildViewHolder(mLayoutInflater.inflate(R.layout.item_my_order_non_payment_child, child, false));
        } else if (childType == TYPE_NON_PAYMENT_CHILD_END) {
            childViewHolder = new NonPaymentEndChildViewHolder(mLayoutInflater.inflate(R.layout.item_my_order_non_payment_child_end, child, false));
        }

        return childViewHolder;
    }

    @Override
    public void onBindParentViewHolder(ParentViewHolder parentViewHolder, int adapterParentPosition, int parentPosition, ParentListItem parentListItem) {
        // The type is worked out from the data by the same rule that chose the holder, which is
        // what makes the cast below match the holder's class.
        int parentType = getParentType(parentPosition);
        OrderParent orderParent = (OrderParent) parentListItem;

        if (parentType == TYPE_NON_PAYMENT_PARENT) {
            ((NonPaymentParentViewHolder) parentViewHolder).bind(orderParent);
        } else if (parentType == TYPE_NON_PAYMENT_PARENT_NO_CHILD) {
            ((NonPaymentNoChildParentViewHolder) parentViewHolder).bind(orderParent);
        }
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childViewHolder, int adapterChildPosition, int parentPosition, int childPosition, Object childListItem) {
        // The type is worked out by the same rule that chose the holder, so the cast below matches
        // the holder's class.
        int childType = getChildType(parentPosition, childPosition);
        OrderChild orderChild = (OrderChild) childListItem;

        if (childType == TYPE_NON_PAYMENT_CHILD) {
            ((NonPaymentChildViewHolder) childViewHolder).bind(orderChild);
        } else if (childType == TYPE_NON_PAYMENT_CHILD_END) {
            ((NonPaymentEndChildViewHolder) childViewHolder).bind(orderChild);
        }
    }

    @Override
    public int getParentType(int parentPosition) {
        OrderParent orderParent = (OrderParent) mParentListItems.get(parentPosition);
        List<OrderChild> orderChildren = orderParent.getChildItemList(parentPosition);

        int parentType;

        // An invalid order, a null child list, or a list of 0 or 1 children uses the no-child
        // layout. A valid order with 3 children gives TYPE_NON_PAYMENT_PARENT; one with 1 child
        // gives TYPE_NON_PAYMENT_PARENT_NO_CHILD.
        if (orderParent.order_invalid || orderChildren == null || orderChildren.size() <= 1) {
            parentType = TYPE_NON_PAYMENT_PARENT_NO_CHILD;
        } else {
            parentType = TYPE_NON_PAYMENT_PARENT;
        }

        return parentType;
    }

    @Override
    public int getChildType(int parentPosition, int childPosition) {
        LogUtil.LogE(TAG, "getChildType->parentPosition->" + parentPosition + ",childPosition->" + childPosition);
        OrderParent orderParent = (OrderParent) mParentListItems.get(parentPosition);
        List<OrderChild> orderChildren = orderParent.getChildItemList(parentPosition);

        int childType;

        // Only the last child gets the end layout. With 3 children, positions 0 and 1 are
        // TYPE_NON_PAYMENT_CHILD and position 2 is TYPE_NON_PAYMENT_CHILD_END; a single child is
        // always the end one.
        if (childPosition == orderChildren.size() - 1) {
            childType = TYPE_NON_PAYMENT_CHILD_END;
        } else {
            childType = TYPE_NON_PAYMENT_CHILD;
        }

        return childType;
    }

    /**
     * Each call returns a new decoration instance.
     */
    public ItemDecoration getItemDecoration() {
        return new ItemDecoration();
    }

    public class ItemDecoration extends RecyclerView.ItemDecoration {
        private Paint mDecorationPaint;

        /**
         * The paint is white, and its stroke is as wide as the big divider height, the same size
         * as the gap set in getItemOffsets.
         */
        public ItemDecoration() {
            mDecorationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mDecorationPaint.setColor(mContext.getResources().getColor(R.color.white_ful));
            mDecorationPaint.setStrokeWidth(mContext.getResources().getDimensionPixelSize(R.dimen.item_divider_height_big));
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int childAdapterPos = parent.getChildAdapterPosition(view);

            // Only rows the base adapter reports as parents get the gap above them. RecyclerView
            // zeroes outRect before this call, so child rows sit flush under their parent and each
            // order reads as one block with space before it.
            if (isAdapterParentPosition(childAdapterPos)) {
                outRect.set(0, mContext.getResources().getDimensionPixelSize(R.dimen.item_divider_height_big), 0, 0);
            }
        }
    }
}
