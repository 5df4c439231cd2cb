/*
 * Describes one reply someone wrote to the user: the post and circle it sits in, the reply text,
 * the replier's nickname and avatar, and the time in milliseconds.
 */
package com.telvivo.sztw.model;

/**
 * 我的消息：别人给我的一条回复
 */
public class MyReplyItem {
    /**
     * 帖子 id
     */
    private int post_id;
    /**
     * 帖子标题
     */
    private String post_title;
    /**
     * 所在圈子 id
     */
    private int circle_id;
    /**
     * 所在圈子名称
     */
    private String circle_name;
    /**
     * 回复内容
     */
    private String comment;
    /**
     * 回复人昵称
     */
    private String username;
    /**
     * 回复人头像
     */
    private String user_pic;
    /**
     * 回复时间，毫秒
     */
    private long create_time;

    public int getPost_id() {
        return post_id;
    }

    public String getPost_title() {
        return post_title;
    }

    public int getCircle_id() {
        return circle_id;
    }

    public String getCircle_name() {
        return circle_name;
    }

    /**
     * The reply text is named comment here but content in MyCommentItem, so code that works by
     * field name cannot treat the two alike without mapping.
     */
    public String getComment() {
        return comment;
    }

    public String getUsername() {
        return username;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public long getCreate_time() {
        return create_time;
    }
}
