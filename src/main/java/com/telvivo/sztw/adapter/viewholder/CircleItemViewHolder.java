/*
 * Circle row in a circle list; clicking it opens the circle detail screen. The constructor
 * registers the holder as its callbacks and registers the join button as a clickable child.
 * onItemClick ignores clicks whose view id is the join button. bind does nothing, so the row's
 * views keep what the layout defines.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CircleDetailActivity;
import com.telvivo.sztw.adapter.base.BaseViewHolder;

/**
 * 圈子Item ViewHolder
 */
public class CircleItemViewHolder extends BaseViewHolder
        implements BaseViewHolder.Callbacks{

    private static final String TAG = CircleItemViewHolder.class.getSimpleName();

    private ImageView iv_circle_head_portrait;
    private TextView tv_circle_number;
    private TextView tv_circle_name;
    private TextView btn_circle_join;
    private TextView tv_circle_subject;

    public CircleItemViewHolder(View itemView) {
        super(itemView);
        setCallbacks(this);
        // Registration takes only the view id, so it needs none of the fields below to be set
        // first.
        setItemChildViewClickListener(R.id.btn_circle_join);
        iv_circle_head_portrait = (ImageView) itemView.findViewById(R.id.iv_circle_head_portrait);
        tv_circle_number = (TextView) itemView.findViewById(R.id.tv_circle_number);
        tv_circle_name = (TextView) itemView.findViewById(R.id.tv_circle_name);
        btn_circle_join = (TextView) itemView.findViewById(R.id.btn_circle_join);
        tv_circle_subject = (TextView) itemView.findViewById(R.id.tv_circle_subject);
    }

    @Override
    public void bind(BaseViewHolder holder, final Object data) {
    }

    @Override
    public void onItemClick(View view, int position) {

        // A click whose view id is the join button does nothing here. Any other id opens
        // CircleDetailActivity, and the intent carries no extras.
        if(view.getId() != R.id.btn_circle_join) {
            Context context = view.getContext();
            final Intent intent = new Intent(context, CircleDetailActivity.class);
            context.startActivity(intent);
        }
    }
}
