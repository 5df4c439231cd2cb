/*
 * Header of the circle detail list. Clicking the intro area opens the circle introduction screen.
 * The constructor registers the holder as its callbacks and registers the intro layout as a
 * clickable child view. onItemClick then sorts clicks by view id. showNotice builds a centred
 * notice dialog through DialogFactory, and the dialog's close view dismisses it.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CircleIntroActivity;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.widget.DialogFactory;

/**
 * Description:圈子详情头部视图Holder
 *
 */
public class CircleDetailHeaderViewHolder extends BaseViewHolder
        implements BaseViewHolder.Callbacks{

    private static final String TAG = CircleDetailHeaderViewHolder.class.getSimpleName();
    private ViewGroup layout_circle_intro;
    private ViewGroup layout_notice1;
    private ViewGroup layout_notice2;
    private ViewGroup layout_notice3;
    private TextView btn_join;


    public CircleDetailHeaderViewHolder(View itemView) {
        super(itemView);
        setCallbacks(this);
        layout_circle_intro = (ViewGroup) itemView.findViewById(R.id.layout_circle_intro);
        // Only the id is passed, so this registration does not depend on the field assigned above.
        // onItemClick later matches clicks against this same id.
        setItemChildViewClickListener(R.id.layout_circle_intro);
        btn_join = (TextView) itemView.findViewById(R.id.btn_join);

    }

    @Override
    public void bind(BaseViewHolder holder, final Object data) {

    }

    @Override
    public void onItemClick(View view, int position) {
        Context context = view.getContext();
        int viewId = view.getId();
        // The switch has a case only for the intro layout id. A click reported with any other id
        // matches no case and does nothing.
        switch (viewId){
            case R.id.layout_circle_intro://圈子介绍
                final Intent intent = new Intent(context, CircleIntroActivity.class);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Shows R.layout.pop_notice with the CustomDialog style and Gravity.CENTER. DialogFactory
     * hands the inflated view and the dialog to the listener, so the close control can be wired to
     * that dialog.
     */
    private void showNotice(Context context,int position){
        DialogFactory.showDialog(context, R.layout.pop_notice, R.style.CustomDialog, 0, Gravity.CENTER, 1,
                1, new DialogFactory.DialogListener() {
            @Override
            public void OnInitViewListener(View view, final Dialog dialog) {
                // The close view is found in the dialog's inflated view, not in the item view. The
                // dialog parameter is final so that the anonymous click listener can capture it
                // and call dismiss.
                View close = view.findViewById(R.id.cancle);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }
}
