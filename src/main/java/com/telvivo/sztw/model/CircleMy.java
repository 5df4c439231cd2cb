/*
 * One page of my circles with getters only; unlike the other list pages it carries no time value,
 * just the circles and the page count.
 */
package com.telvivo.sztw.model;

import java.util.List;

/**
 * 我的圈子列表一页的数据（整个响应）
 */
public class CircleMy {
    /**
     * 本页的圈子
     */
    private List<CircleItem> list;
    /**
     * 总页数
     */
    private int allPageNumber;

    public List<CircleItem> getList() {
        return list;
    }

    public int getAllPageNumber() {
        return allPageNumber;
    }
}
