/*
 * Holds a ReplyItem list and allPageNumber; setList supplies the list, which can then grow one
 * reply at a time.
 */
package com.telvivo.sztw.model;

import java.util.List;

/**
 * 每条评论的回复列表，已有的回复
 */
public class CommentSecond {
    private static final String TAG = "CommentSecond";

    private List<ReplyItem> list;

    private int allPageNumber;

    public List<ReplyItem> getList() {
        return list;
    }

    public void setList(List<ReplyItem> list) {
        this.list = list;
    }

    /**
     * Does nothing while list is null, so setList must run first for an added reply to be kept.
     */
    public void addCommentChild(ReplyItem replyItem) {
        if (list != null) {
            list.add(replyItem);
        }
    }

    public int getCommentChildCount() {
        // Returns -1 when no list has been set and 0 for an empty list.
        return list != null ? list.size() : -1;
    }

    public int getAllPageNumber() {
        return allPageNumber;
    }

    public void setAllPageNumber(int allPageNumber) {
        this.allPageNumber = allPageNumber;
    }
}
