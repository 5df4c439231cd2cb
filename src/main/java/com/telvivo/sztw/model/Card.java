/*
 * Read-only response page of posts: callers get the posts, the total page count and the long time
 * value to send with the next page request.
 */
package com.telvivo.sztw.model;

import java.util.List;

/**
 * 帖子列表一页的数据（整个响应）
 */
public class Card {
    /**
     * 本次请求对应的时间戳，下一页请求时带回
     */
    private long time;
    /**
     * 总页数
     */
    private int allPageNumber;
    /**
     * 本页的帖子
     */
    private List<CardItem> list;

    public long getTime() {
        return time;
    }

    public int getAllPageNumber() {
        return allPageNumber;
    }

    public List<CardItem> getList() {
        return list;
    }
}
