package com.telvivo.sztw.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.communication.Communications;

/**
 * Holder of one RecyclerView row. Binding and clicks go to its Callbacks / Callbacks2: a tap on
 * the row calls onItemClick with the row view, a tap on a child registered through
 * setItemChildViewClickListener calls it with that child.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Binds one row and receives its clicks (the clicked view and the adapter position).
     */
    public interface Callbacks {
        void bind(BaseViewHolder holder, Object data);

        void onItemClick(View view, int position);
    }

    /**
     * Same as {@link Callbacks}, with the holder passed to the click as well.
     */
    public interface Callbacks2 {
        void bind(BaseViewHolder holder, Object data);

        void onItemClick(BaseViewHolder holder, View view, int position);
    }

    private final SparseArray<View> mViews = new SparseArray<View>();
    private Callbacks mCallbacks;
    private Callbacks2 mCallbacks2;

    private final View.OnClickListener mClickRouter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dispatchClick(v);
        }
    };

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(mClickRouter);
    }

    public BaseViewHolder(View itemView, Callbacks callbacks) {
        this(itemView);
        mCallbacks = callbacks;
    }

    public BaseViewHolder(View itemView, Callbacks2 callbacks2) {
        this(itemView);
        mCallbacks2 = callbacks2;
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setCallbacks2(Callbacks2 callbacks2) {
        mCallbacks2 = callbacks2;
    }

    /**
     * The view with the given id inside the row (looked up once), or null if there is none.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) {
                mViews.put(id, view);
            }
        }
        return (T) view;
    }

    public void setText(int id, CharSequence text) {
        TextView textView = getView(id);
        textView.setText(text);
    }

    /**
     * Loads the image at url into the ImageView with the given id (type as
     * Communications.setNetImage: 1 head portrait, 2 banner, 3 picture).
     */
    public void setNetImage(int id, String url, int type) {
        ImageView imageView = getView(id);
        Communications.setNetImage(url, imageView, type);
    }

    /**
     * Adds the children with these ids to the views whose clicks go to onItemClick; ids added
     * before stay registered.
     */
    public void setItemChildViewClickListener(int... ids) {
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            View child = getView(id);
            if (child != null) {
                child.setOnClickListener(mClickRouter);
            }
        }
    }

    /**
     * Called by BaseAdapter to bind the row's item.
     */
    void dispatchBind(Object data) {
        if (mCallbacks != null) {
            mCallbacks.bind(this, data);
        }
        if (mCallbacks2 != null) {
            mCallbacks2.bind(this, data);
        }
    }

    private void dispatchClick(View view) {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (mCallbacks != null) {
            mCallbacks.onItemClick(view, position);
        }
        if (mCallbacks2 != null) {
            mCallbacks2.onItemClick(this, view, position);
        }
    }
}
