package com.telvivo.sztw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row views of a {@link CommonAdapter}: the holder of adapter.base, with its image loader under the
 * name that this package's rows call.
 */
public class ViewHolder extends com.telvivo.sztw.adapter.base.ViewHolder {

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }

    /**
     * The holder of convertView, or of a newly inflated row when there is none to reuse.
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.mPosition = position;
            return holder;
        }
        return new ViewHolder(context, parent, layoutId, position);
    }

    /**
     * Loads the image at url into the ImageView with the given id (type as
     * Communications.setNetImage).
     */
    public void setNetImage(int viewId, String url, int type) {
        setImageUrl(viewId, url, type);
    }
}
