/*
 * Carries one page of replies to the user, together with the total page count and the request
 * time.
 */
package com.telvivo.sztw.model;

import java.util.List;

/**
 * 我的消息：回复我的列表一页的数据（整个响应）
 */
public class MyReply {
    /**
     * 本页的回复
     */
    private List<MyReplyItem> list;
    /**
     * 总页数
     */
    private int allPageNumber;
    /**
     * 本次请求的时间，按 DateFormat.getDateTimeInstance() 的格式
     */
    private String time;

    public List<MyReplyItem> getList() {
        return list;
    }

    public int getAllPageNumber() {
        return allPageNumber;
    }

    /**
     * Text, not a number; turning it back into a Date needs the same
     * DateFormat.getDateTimeInstance() format and locale.
     */
    public String getTime() {
        return time;
    }
}
