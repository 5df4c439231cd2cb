/*
 * Home-screen row holding a single discovery image, looked up from iv_discovery_pic. bind sets it
 * from a drawable resource id, and the row has no click handling.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.telvivo.sztw.R;

public class HomeDiscoveryViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = HomeDiscoveryViewHolder.class.getSimpleName();
    private ImageView mIv_discoveryPic;

    public HomeDiscoveryViewHolder(View itemView) {
        super(itemView);
        mIv_discoveryPic = (ImageView) itemView.findViewById(R.id.iv_discovery_pic);

    }

    public void bind(int imgResId){
        mIv_discoveryPic.setImageResource(imgResId);

    }
}
