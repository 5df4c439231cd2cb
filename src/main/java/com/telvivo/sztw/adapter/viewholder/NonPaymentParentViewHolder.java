/*
 * Header row of an unpaid order that has child items, showing only the order number. order_number
 * is a public field, and bind copies the OrderParent's number into it.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.model.OrderParent;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ParentViewHolder;

public class NonPaymentParentViewHolder extends ParentViewHolder {
    private static final String TAG = "NonPaymentParentViewHolder";

    public TextView order_number;
    public NonPaymentParentViewHolder(View itemView) {
        super(itemView);
        order_number = (TextView) itemView.findViewById(R.id.order_number);

    }
    public void bind(OrderParent orderParent) {
        order_number.setText(orderParent.order_number);
    }

}
