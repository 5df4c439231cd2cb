/*
 * Pairs one ReplyItem with a CardDetailParentItem by reference; both start null and are set
 * separately through their setters.
 */
package com.telvivo.sztw.model;

public class CommentItem2 {
    private static final String TAG = "CommentItem2";

    private ReplyItem mReplyItem;
    private CardDetailParentItem mParentItem;

    public ReplyItem getReplyItem() {
        return mReplyItem;
    }

    public void setReplyItem(ReplyItem replyItem) {
        mReplyItem = replyItem;
    }

    public CardDetailParentItem getParentItem() {
        return mParentItem;
    }

    public void setParentItem(CardDetailParentItem parentItem) {
        mParentItem = parentItem;
    }
}
