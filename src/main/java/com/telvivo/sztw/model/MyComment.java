/*
 * Holds a list of MyCommentItem entries together with the total page count and a long time value,
 * each set and read through its own accessors.
 */
package com.telvivo.sztw.model;

import java.util.List;

/**
 * 我的评论=我的留言
 */
public class MyComment {
    private static final String TAG = "MyComment";

    /**层叠的对象*/
    private List<MyCommentItem> list;
    /**本次请求总共的页数*/
    private int allPageNumber;
    /**转成的对应时间戳*/
    private long time;

    public List<MyCommentItem> getList() {
        return list;
    }

    public void setList(List<MyCommentItem> list) {
        this.list = list;
    }

    public int getAllPageNumber() {
        return allPageNumber;
    }

    public void setAllPageNumber(int allPageNumber) {
        this.allPageNumber = allPageNumber;
    }

    /**
     * time is 0 until setTime is called, because long fields default to zero.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
