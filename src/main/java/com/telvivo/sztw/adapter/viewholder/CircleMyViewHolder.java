/*
 * Shows one of the user's circles and opens that circle's detail screen on click. bind writes the
 * circle's name, intro, member count and post count into text views, and loads the portrait
 * through the application-wide Volley ImageLoader. bind also keeps the item in mCircleItem.
 * onItemClick reads the kept item's id into the intent, so bind must run before a click. The
 * constructor looks up every view before it registers the holder as its callbacks.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CircleDetailActivity;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.model.CircleItem;

public class CircleMyViewHolder extends BaseViewHolder
        implements BaseViewHolder.Callbacks{

    private static final String TAG = CircleMyViewHolder.class.getSimpleName();

    private ImageView iv_head_portrait;
    private TextView tv_circle_name;
    private TextView tv_circle_subject;
    private TextView tv_circle_number;
    private TextView tv_circle_card_count;
    /**
     * Circle from the latest bind. If a click arrives before any bind, reading its id throws
     * NullPointerException.
     */
    private CircleItem mCircleItem;

    public CircleMyViewHolder(View itemView) {
        super(itemView);
        iv_head_portrait = (ImageView) itemView.findViewById(R.id.iv_head_portrait);
        tv_circle_name = (TextView) itemView.findViewById(R.id.tv_circle_name);
        tv_circle_subject = (TextView) itemView.findViewById(R.id.tv_circle_subject);
        tv_circle_number = (TextView) itemView.findViewById(R.id.tv_circle_number);
        tv_circle_card_count = (TextView) itemView.findViewById(R.id.tv_circle_card_count);
        setCallbacks(this);
    }

    @Override
    public void bind(BaseViewHolder holder, final Object data) {
        // The cast throws ClassCastException for any other type. A null data passes the cast and
        // then fails at getName with NullPointerException.
        CircleItem circleItem = (CircleItem) data;
        mCircleItem = circleItem;
        tv_circle_name.setText(circleItem.getName());
        tv_circle_subject.setText(circleItem.getIntro_content());

        // Concatenating with an empty string gives setText a String, whatever numeric type the
        // getter returns. For example, 12 becomes "12".
        tv_circle_number.setText("" + circleItem.getUser_n());
        tv_circle_card_count.setText("" + circleItem.getPost_n());

        //网络加载圈子头像图片Uri
        String imgUrl = circleItem.getIntro_img();
        // A null or empty URL skips the request and shows img_head_def, so a recycled row does
        // not keep a previous circle's portrait.
        if(!TextUtils.isEmpty(imgUrl)){
            ImageLoader imageLoader = MyApplication.getImageLoader();
            // Volley's getImageListener shows img_head_def while the request is pending and
            // ic_launcher if it fails. On success it sets the loaded bitmap on the portrait view.
            imageLoader.get(imgUrl,ImageLoader.getImageListener(iv_head_portrait,R.mipmap.img_head_def,R.drawable.ic_launcher));
        } else {
            // Setting the default here replaces any portrait left on a recycled row by an earlier
            // circle.
            iv_head_portrait.setImageResource(R.mipmap.img_head_def);
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        Context context = view.getContext();
        final Intent intent = new Intent(context, CircleDetailActivity.class);
        // The circle id goes under the key "circleId", taken from the item kept by the last bind.
        intent.putExtra("circleId", mCircleItem.getId());
        context.startActivity(intent);

    }
}
