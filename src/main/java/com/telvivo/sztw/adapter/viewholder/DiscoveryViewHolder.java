/*
 * Discovery list row showing a picture, a title and a description, which opens the discovery
 * detail screen on click. The constructor registers the holder as its callbacks and looks up the
 * views by ids that differ from the field names. bind copies the item's fields into those views.
 * onItemClick ignores both the clicked view and the position.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.DiscoveryDetailActivity;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.model.DiscoveryItem;

/**
 *
 * 发现ViewHolder
 */
public class DiscoveryViewHolder extends BaseViewHolder
        implements BaseViewHolder.Callbacks{
    private static final String TAG = DiscoveryViewHolder.class.getSimpleName();
    private ImageView iv_pic;
    private TextView tv_title;
    private TextView tv_describe;

    public DiscoveryViewHolder(View itemView) {
        super(itemView);
        setCallbacks(this);
        // The fields are filled from the content-prefixed ids, for example iv_content_pic, so the
        // layout must provide those ids.
        iv_pic = (ImageView) itemView.findViewById(R.id.iv_content_pic);
        tv_title = (TextView) itemView.findViewById(R.id.tv_content_title);
        tv_describe = (TextView) itemView.findViewById(R.id.tv_content_describe);

    }

    @Override
    public void bind(BaseViewHolder holder, Object data) {
        DiscoveryItem item = (DiscoveryItem) data;
        // The picture is set from a drawable resource id, so no network loading happens for this
        // row.
        iv_pic.setImageResource(item.imgResId);
        tv_title.setText(item.title);
        tv_describe.setText(item.describe);

    }

    @Override
    public void onItemClick(View view, int position) {
        Context context = view.getContext();

        // The intent carries no extras, so every row opens the same detail screen with nothing
        // identifying the item.
        final Intent intent = new Intent(context, DiscoveryDetailActivity.class);
        context.startActivity(intent);
    }
}
