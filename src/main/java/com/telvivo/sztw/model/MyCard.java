/*
 * Holds a list of MyCardItem entries together with the total page count and a long time value,
 * each set and read through its own accessors.
 */
package com.telvivo.sztw.model;

import java.util.List;

/**
 * 我的帖子
 */
public class MyCard {
    private static final String TAG = "MyCard";

    /**层叠的对象*/
    private List<MyCardItem> list;
    /**本次请求总共的页数*/
    private int allPageNumber;
    /**转成的对应时间戳*/
    private long time;

    public List<MyCardItem> getList() {
        return list;
    }

    public void setList(List<MyCardItem> list) {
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
