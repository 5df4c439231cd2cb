/*
 * Gives BaseAdapter rows built from the item_message_my_reply layout, each wrapped in a
 * MessageMyPostCardViewHolder.
 */
package com.telvivo.sztw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.adapter.viewholder.MessageMyPostCardViewHolder;

import java.util.List;

public class MessageMyReplyAdapter extends BaseAdapter {
    private static final String TAG = "MessageMyPostCardAdapter";

    private Context mContext;
    private List<?> mData;

    public MessageMyReplyAdapter(Context context, List<com.umeng.message.proguard.T> data) {
        super(context, data);
        mContext = context;
        mData = data;
    }

    @Override
    public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new MessageMyPostCardViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_my_reply, parent, false));
    }
}
