/*
 * Serializable pair of an ImageItem and a ReplyItem, each held by reference through plain getters
 * and setters; either may be null, since nothing sets them at construction.
 */
package com.telvivo.sztw.model;

import java.io.Serializable;

/**
 * 帖子详情中的子项，包含图片或回复
 */
public class CardDetailChildItem implements Serializable {
    private static final String TAG = "CardDetailChildItem";

    private ImageItem mImageItem;
    private ReplyItem mReplyItem;

    public ImageItem getImageItem() {
        return mImageItem;
    }

    public void setImageItem(ImageItem imageItem) {
        mImageItem = imageItem;
    }

    public ReplyItem getReplyItem() {
        return mReplyItem;
    }

    public void setReplyItem(ReplyItem replyItem) {
        mReplyItem = replyItem;
    }
}
