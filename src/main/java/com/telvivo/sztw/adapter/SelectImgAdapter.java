package com.telvivo.sztw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvivo.sztw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's images for SelectImgFragment, one thumbnail and a check mark per image.
 * <p>
 * {@link #mSelectedImage} is the running selection of the screen that picks images (SunOrderAdd,
 * EquipmentAdd): it holds the paths that screen already shows, in its order. Those stay checked
 * here and cannot be unchecked (the screen removes them with its own delete button); new picks
 * are kept apart until {@link #commitSelection()} appends them.
 */
public class SelectImgAdapter extends RecyclerView.Adapter<SelectImgAdapter.ImgViewHolder> {
    private static final String TAG = "SelectImgAdapter";

    /**
     * Most images one post may carry.
     */
    public static final int MAX_SELECT_COUNT = 9;

    /**
     * Paths the picking screen holds, in its order (it adds camera shots and removes by its own
     * index).
     */
    public static List<String> mSelectedImage = new ArrayList<>();

    /**
     * Reports taps to the fragment.
     */
    public interface OnImageClickListener {
        /**
         * Single-choice mode: the tapped image.
         */
        void onImageChosen(String path);

        /**
         * Multi-choice mode: the selection changed; count includes the images already held.
         */
        void onSelectionChanged(int count);

        /**
         * Multi-choice mode: a new pick was refused because MAX_SELECT_COUNT is reached.
         */
        void onSelectionFull();
    }

    private final Context mContext;
    private final boolean mSingleChoice;
    private final OnImageClickListener mListener;
    private final List<String> mImages = new ArrayList<>();
    /**
     * Picks made on this screen, in pick order.
     */
    private final List<String> mNewSelected = new ArrayList<>();
    private final LruCache<String, Bitmap> mThumbnails;
    private final int mThumbnailSize;

    public SelectImgAdapter(Context context, boolean singleChoice, OnImageClickListener listener) {
        mContext = context;
        mSingleChoice = singleChoice;
        mListener = listener;
        mThumbnailSize = context.getResources().getDisplayMetrics().widthPixels / 3;
        // An eighth of the heap for thumbnails, counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mThumbnails = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * Replaces the shown images with the given local file paths.
     */
    public void setImages(List<String> paths) {
        mImages.clear();
        mImages.addAll(paths);
        notifyDataSetChanged();
    }

    /**
     * @return number of checked images, those already held included
     */
    public int getSelectedCount() {
        return mSelectedImage.size() + mNewSelected.size();
    }

    /**
     * Appends this screen's picks to mSelectedImage.
     *
     * @return the new picks, in pick order
     */
    public ArrayList<String> commitSelection() {
        ArrayList<String> picks = new ArrayList<>(mNewSelected);
        mSelectedImage.addAll(picks);
        mNewSelected.clear();
        return picks;
    }

    @Override
    public ImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImgViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_select_img, parent, false));
    }

    @Override
    public void onBindViewHolder(ImgViewHolder holder, int position) {
        String path = mImages.get(position);
        holder.image.setImageBitmap(getThumbnail(path));
        boolean checked = mSelectedImage.contains(path) || mNewSelected.contains(path);
        holder.check.setVisibility(mSingleChoice ? View.GONE : View.VISIBLE);
        holder.check.setSelected(checked);
        holder.image.setAlpha(checked && !mSingleChoice ? 0.6f : 1f);
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    private void onImageClicked(int position) {
        if (position < 0 || position >= mImages.size()) {
            return;
        }
        String path = mImages.get(position);
        if (mSingleChoice) {
            mListener.onImageChosen(path);
            return;
        }
        if (mSelectedImage.contains(path)) {
            // Held by the calling screen; it is removed there.
            return;
        }
        if (mNewSelected.contains(path)) {
            mNewSelected.remove(path);
        } else if (getSelectedCount() >= MAX_SELECT_COUNT) {
            mListener.onSelectionFull();
            return;
        } else {
            mNewSelected.add(path);
        }
        notifyItemChanged(position);
        mListener.onSelectionChanged(getSelectedCount());
    }

    /**
     * Decodes a thumbnail about a third of the screen wide; cached by path.
     */
    private Bitmap getThumbnail(String path) {
        Bitmap bitmap = mThumbnails.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        int smaller = Math.min(options.outWidth, options.outHeight);
        while (mThumbnailSize > 0 && smaller / (sampleSize * 2) >= mThumbnailSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            mThumbnails.put(path, bitmap);
        }
        return bitmap;
    }

    class ImgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final ImageView check;

        ImgViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            check = (ImageView) itemView.findViewById(R.id.iv_check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onImageClicked(getAdapterPosition());
        }
    }
}
