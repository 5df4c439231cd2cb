/*
 * Describes one comment the user wrote, with the post it belongs to, that post's circle, the text
 * and the time.
 */
package com.telvivo.sztw.model;

/**
 * 我的消息：我发的一条评论
 */
public class MyCommentItem {
    /**
     * 被评论的帖子 id
     */
    private int post_id;
    /**
     * 被评论的帖子标题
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
     * 评论内容
     */
    private String content;
    /**
     * 评论时间，毫秒
     */
    private long create_time;

    /**
     * This is the commented post's id, not the comment's own; the class carries no comment id.
     */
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

    public String getContent() {
        return content;
    }

    public long getCreate_time() {
        return create_time;
    }
}
