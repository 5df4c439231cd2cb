/*
 * Describes one post the user wrote: its id, title, circle id and name, and creation time.
 */
package com.telvivo.sztw.model;

/**
 * 我的消息：我发的一条帖子
 */
public class MyCardItem {
    /**
     * 帖子 id
     */
    private int id;
    /**
     * 帖子标题
     */
    private String title;
    /**
     * 所在圈子 id
     */
    private int circle_id;
    /**
     * 所在圈子名称
     */
    private String circle_name;
    /**
     * 发帖时间，毫秒
     */
    private long create_time;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCircle_id() {
        return circle_id;
    }

    public String getCircle_name() {
        return circle_name;
    }

    /**
     * Milliseconds since the epoch, so the value can go straight into new Date(long) without
     * scaling.
     */
    public long getCreate_time() {
        return create_time;
    }
}
