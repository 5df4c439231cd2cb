package com.telvivo.sztw.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.communication.Communications;

/**
 * Row views of a {@link CommonAdapter}; kept as the tag of the row view so a recycled row reuses
 * its lookups.
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    protected int mPosition;

    protected ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        Context inflateContext = parent != null ? parent.getContext() : context;
        mConvertView = LayoutInflater.from(inflateContext).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
        mPosition = position;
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
     * The view with the given id inside the row, or null if there is none.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        return (T) view;
    }

    public void setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
    }

    /**
     * Loads the image at url into the ImageView with the given id (type as
     * Communications.setNetImage).
     */
    public void setImageUrl(int viewId, String url, int type) {
        ImageView imageView = getView(viewId);
        Communications.setNetImage(url, imageView, type);
    }

    /**
     * Position of the row this holder currently shows.
     */
    public int getPosition() {
        return mPosition;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
