/*
 * Shows one child item row of an unpaid order in an expandable list. The constructor looks up the
 * row's views once. bind then copies an OrderChild's fields into them and, based on order_invalid,
 * chooses between the remaining-count line and the invalid labels.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.model.OrderChild;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ChildViewHolder;

public class NonPaymentChildViewHolder extends ChildViewHolder {
    private static final String TAG = "NonPaymentChildViewHolder";

    private TextView mall_name;
    private ImageView mall_image;
    private TextView mall_remain_person_time;
    private TextView mall_price;
    private TextView mall_purchase_count;
    private TextView order_invalid, order_invalid_hint;


    public NonPaymentChildViewHolder(View itemView) {
        super(itemView);
        mall_image = (ImageView) itemView.findViewById(R.id.mall_image);
        mall_name = (TextView) itemView.findViewById(R.id.mall_name);
        mall_remain_person_time = (TextView) itemView.findViewById(R.id.mall_remain_person_time);
        mall_price = (TextView) itemView.findViewById(R.id.mall_price);
        mall_purchase_count = (TextView) itemView.findViewById(R.id.mall_purchase_count);
        order_invalid = (TextView) itemView.findViewById(R.id.order_invalid);
        order_invalid_hint = (TextView) itemView.findViewById(R.id.order_invalid_hint);
    }

    public void bind(OrderChild orderChild) {
        // mall_image holds a drawable resource id that is set directly, not an image URL.
        mall_image.setImageResource(orderChild.mall_image);
        mall_name.setText(orderChild.mall_name);
        mall_remain_person_time.setText(orderChild.mall_remain_person_time);
        // A valid order shows the remaining count and hides both invalid labels; an invalid order
        // does the reverse. Both branches are always set, so a recycled holder never keeps the
        // previous item's state.
        mall_remain_person_time.setVisibility(orderChild.order_invalid ? View.GONE : View.VISIBLE);


        mall_price.setText(orderChild.mall_price);
        mall_purchase_count.setText(orderChild.mall_purchase_count);

        order_invalid.setVisibility(orderChild.order_invalid?View.VISIBLE:View.GONE);
        order_invalid_hint.setVisibility(orderChild.order_invalid?View.VISIBLE:View.GONE);

    }
}
