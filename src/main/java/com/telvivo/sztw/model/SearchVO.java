/*
 * Stores one search-history entry, a term and the time it was last used, with a getter and a
 * setter for each.
 */
package com.telvivo.sztw.model;

/**
 * 一条搜索历史，以 JSON 存在偏好设置里
 */
public class SearchVO {
    /**
     * 搜索词
     */
    private String name;
    /**
     * 最近一次搜索的时间，毫秒的数字文字
     */
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    /**
     * Write String.valueOf(System.currentTimeMillis()) here to keep the digits-only millisecond
     * form.
     */
    public void setTime(String time) {
        this.time = time;
    }
}
