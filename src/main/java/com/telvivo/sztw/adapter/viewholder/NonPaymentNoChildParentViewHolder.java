/*
 * Shows an unpaid order as a single parent row with no child list. The row holds the order number,
 * one item's details, totals, and delete and pay buttons. bind first sets visibility from
 * order_invalid and then fills every text field from an OrderParent.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.model.OrderParent;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ParentViewHolder;

public class NonPaymentNoChildParentViewHolder extends ParentViewHolder {

    private static final String TAG = "NonPaymentNoChildParentViewHolder";

    private TextView order_number;
    private TextView order_invalid;
    private ImageView mall_image;
    private TextView mall_name;
    private TextView mall_remain_person_time;
    private TextView order_invalid_hint;
    private TextView mall_price;
    private TextView mall_purchase_count;
    private TextView total_money;
    private TextView total_purchase_count;
    private Button btn_delete_order;
    private Button btn_pay;

    public NonPaymentNoChildParentViewHolder(View itemView) {
        super(itemView);

        order_number = (TextView) itemView.findViewById(R.id.order_number);
        order_invalid = (TextView) itemView.findViewById(R.id.order_invalid);
        mall_image = (ImageView) itemView.findViewById(R.id.mall_image);
        mall_name = (TextView) itemView.findViewById(R.id.mall_name);
        mall_remain_person_time = (TextView) itemView.findViewById(R.id.mall_remain_person_time);
        order_invalid_hint = (TextView) itemView.findViewById(R.id.order_invalid_hint);
        mall_price = (TextView) itemView.findViewById(R.id.mall_price);
        mall_purchase_count = (TextView) itemView.findViewById(R.id.mall_purchase_count);
        total_money = (TextView) itemView.findViewById(R.id.total_money);
        total_purchase_count = (TextView) itemView.findViewById(R.id.total_purchase_count);
        // Both buttons are only looked up here; no click listeners are attached in this holder.
        btn_delete_order = (Button) itemView.findViewById(R.id.btn_delete_order);
        btn_pay = (Button) itemView.findViewById(R.id.btn_pay);
    }

    /**
     * 1、挡订单失效时， 只有删除订单按钮显示。
     * 2、其他状态时，显示 删除订单按钮和支付按钮。
     */
    public void bind(OrderParent orderParent) {

        // With an invalid order, the invalid label and hint show while the remaining count, both
        // totals and the pay button hide. A valid order reverses each of these.
        order_invalid.setVisibility(orderParent.order_invalid ? View.VISIBLE : View.GONE);
        mall_remain_person_time.setVisibility(orderParent.order_invalid ? View.GONE : View.VISIBLE);
        mall_remain_person_time.setVisibility(orderParent.order_invalid ? View.GONE : View.VISIBLE);

        order_invalid_hint.setVisibility(orderParent.order_invalid?View.VISIBLE:View.GONE);

        // Bind sets the visibility of the totals here and their text below.
        total_money.setVisibility(orderParent.order_invalid ? View.GONE : View.VISIBLE);
        total_purchase_count.setVisibility(orderParent.order_invalid ? View.GONE : View.VISIBLE);

        // btn_delete_order's visibility is never changed in bind, so it keeps the layout's setting
        // in both states, matching the rule that deleting is always available.
        btn_pay.setVisibility(orderParent.order_invalid?View.GONE:View.VISIBLE);


        // Text is written even into views hidden above, so they already hold current values if a
        // later bind makes them visible.
        order_number.setText(orderParent.order_number);
        mall_image.setImageResource(orderParent.mall_image);
        mall_name.setText(orderParent.mall_name);
        mall_remain_person_time.setText(orderParent.mall_remain_person_time);
        mall_price.setText(orderParent.mall_price);
        mall_purchase_count.setText(orderParent.mall_purchase_count);
        total_money.setText(orderParent.total_money);
        total_purchase_count.setText(orderParent.total_purchase_count);

    }
}
