/*
 * Home-screen row that shows three discovery images side by side. It extends
 * RecyclerView.ViewHolder directly, with no click callbacks. bind sets each image from one entry
 * of a resource id array.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.telvivo.sztw.R;

public class HomeDiscovery2ViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "HomeDiscoveryViewHolder";
    private ImageView iv_home_discovery_first;
    private ImageView iv_home_discovery_second;
    private ImageView iv_home_discovery_third;

    public HomeDiscovery2ViewHolder(View itemView) {
        super(itemView);
        iv_home_discovery_first = (ImageView) itemView.findViewById(R.id.iv_home_discovery_first);
        iv_home_discovery_second = (ImageView) itemView.findViewById(R.id.iv_home_discovery_second);
        iv_home_discovery_third = (ImageView) itemView.findViewById(R.id.iv_home_discovery_third);

    }

    /**
     * The array must hold at least three drawable ids. Fewer entries throw
     * ArrayIndexOutOfBoundsException, and any entries after index 2 are ignored.
     */
    public void bind(int[] mImgIds){
        iv_home_discovery_first.setImageResource(mImgIds[0]);
        iv_home_discovery_second.setImageResource(mImgIds[1]);
        iv_home_discovery_third.setImageResource(mImgIds[2]);
    }
}
