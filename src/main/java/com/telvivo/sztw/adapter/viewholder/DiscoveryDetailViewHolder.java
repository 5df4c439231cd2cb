/*
 * Detail row of the discovery screen that shows an image and a subject. The constructor registers
 * the holder as its callbacks and registers the image as a clickable child view. bind copies the
 * item's image resource id and subject into the views. A click on the image shows a short toast
 * that includes the row position.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.model.DiscoveryDetailItem;

/**
 * 发现内容详情
 */
public class DiscoveryDetailViewHolder extends BaseViewHolder
        implements BaseViewHolder.Callbacks{
    private static final String TAG = DiscoveryDetailViewHolder.class.getSimpleName();
    private ImageView iv_pic;
    private TextView tv_subject;

    public DiscoveryDetailViewHolder(View itemView) {
        super(itemView);
        setCallbacks(this);
        setItemChildViewClickListener(R.id.iv_pic);
        iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
        tv_subject = (TextView) itemView.findViewById(R.id.tv_subject);

    }

    @Override
    public void bind(BaseViewHolder holder, Object data) {
        DiscoveryDetailItem item = (DiscoveryDetailItem) data;
        // imgResId is a drawable resource id, so the image comes from the app's resources and not
        // from the network.
        iv_pic.setImageResource(item.imgResId);
        tv_subject.setText(item.subject);

    }

    @Override
    public void onItemClick(View view, int position) {
        // Only clicks whose view id is iv_pic react. For position 2, the toast reads "pos=2,image
        // clicked".
        if(view.getId() == R.id.iv_pic){
                Toast.makeText(view.getContext(), "pos="+position+",image clicked", Toast.LENGTH_SHORT).show();
        }
    }
}
