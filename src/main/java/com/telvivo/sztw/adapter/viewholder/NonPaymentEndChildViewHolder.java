/*
 * Shows the last child item row of an unpaid order. Beyond the fields of the plain child row, it
 * carries the order's total money, total purchase count and a delete button. bind fills all text
 * from an OrderChild and switches the remaining-count line against the invalid labels using
 * order_invalid.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.model.OrderChild;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ChildViewHolder;

public class NonPaymentEndChildViewHolder extends ChildViewHolder {
    private static final String TAG = "NonPaymentEndChildViewHolder";

    private TextView mall_name;
    private ImageView mall_image;
    private TextView mall_remain_person_time;
    private TextView mall_price;
    private TextView mall_purchase_count;
    private TextView total_money;
    private TextView total_purchase_count;
    private TextView order_invalid, order_invalid_hint;
    private Button btn_delete_order;

    public NonPaymentEndChildViewHolder(View itemView) {
        super(itemView);
        mall_image = (ImageView) itemView.findViewById(R.id.mall_image);
        mall_name = (TextView) itemView.findViewById(R.id.mall_name);
        mall_remain_person_time = (TextView) itemView.findViewById(R.id.mall_remain_person_time);
        mall_price = (TextView) itemView.findViewById(R.id.mall_price);
        mall_purchase_count = (TextView) itemView.findViewById(R.id.mall_purchase_count);
        total_money = (TextView) itemView.findViewById(R.id.total_money);
        total_purchase_count = (TextView) itemView.findViewById(R.id.total_purchase_count);
        order_invalid = (TextView) itemView.findViewById(R.id.order_invalid);
        order_invalid_hint = (TextView) itemView.findViewById(R.id.order_invalid_hint);
        btn_delete_order = (Button) itemView.findViewById(R.id.btn_delete_order);
        // Clicks on the delete button go to this holder's onClick, which only defers to
        // ChildViewHolder.onClick.
        btn_delete_order.setOnClickListener(this);

    }

    public void bind(OrderChild orderChild) {
        mall_image.setImageResource(orderChild.mall_image);
        mall_name.setText(orderChild.mall_name);
        mall_remain_person_time.setText(orderChild.mall_remain_person_time);
        // An invalid order hides the remaining count and shows the two invalid labels set below; a
        // valid one shows the opposite. Both are written on every bind so that recycled rows stay
        // consistent.
        mall_remain_person_time.setVisibility(orderChild.order_invalid ? View.GONE : View.VISIBLE);

        mall_price.setText(orderChild.mall_price);
        mall_purchase_count.setText(orderChild.mall_purchase_count);
        // The totals are shown on this row in every state; unlike the single-item parent row,
        // their visibility is not tied to order_invalid.
        total_money.setText(orderChild.total_money);
        total_purchase_count.setText(orderChild.total_purchase_count);

        order_invalid.setVisibility(orderChild.order_invalid?View.VISIBLE:View.GONE);
        order_invalid_hint.setVisibility(orderChild.order_invalid?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
