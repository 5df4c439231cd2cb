/*
 * Child row of the expandable card-detail list that shows one image from the network. The
 * constructor passes the adapter to ChildViewHolder and registers itself as the view-holder
 * callbacks. The adapter calls bind(ImageItem) directly with the item; bindData and onClick do
 * nothing.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.model.ImageItem;
import com.telvivo.sztw.widget.expandablerecyclerview.adapter.ExpandableRecyclerViewAdapter;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ChildViewHolder;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ViewHolderCallbacks;

/**
 * 描述：卡片详情卡片帖子(子项)ViewHolder
 */
public class CardDetailCardChildViewHolder extends ChildViewHolder
        implements ViewHolderCallbacks {

    private static final String TAG = CardDetailCardChildViewHolder.class.getSimpleName();

    private ImageView iv_card_image;

    public CardDetailCardChildViewHolder(View view, ExpandableRecyclerViewAdapter adapter) {
        super(view, adapter, null);
        setViewHolderCallbacks(this);
        iv_card_image = (ImageView) view.findViewById(R.id.iv_card_image);
    }

    @Override
    public int[] getNeedRegisterClickListenerChildViewIds() {
        // The empty array names no child view ids, so no view inside this row is listed for click
        // handling.
        return new int[0];
    }

    @Override
    public void bindData(RecyclerView.ViewHolder holder, Object data) {

    }

    /**
     * A null item returns without touching the image view. On a recycled row, that view then still
     * shows the previous item's image.
     */
    public void bind(ImageItem imageItem) {
        if(imageItem != null){
            Communications.setNetImage(imageItem.getCompress_img(),iv_card_image,3);
        }
    }

    @Override
    public void onClick(RecyclerView.ViewHolder holder, View clickView, int pos, int flatPosition, int
            parentPos, int parentFlatPos) {
    }
}
