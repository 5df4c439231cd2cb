/*
 * Carries one reply under a shared order: text, avatar, nickname, time and replier id. Every field
 * except user_id has a setter, so callers can fill a reply in, while user_id can only be read.
 */
package com.telvivo.sztw.model;

/**
 * 晒单的一条回复
 */
public class CommentVO {
    /**
     * 回复内容
     */
    private String comment;
    /**
     * 回复人头像
     */
    private String user_pic;
    /**
     * 回复人昵称
     */
    private String username;
    /**
     * 回复时间，毫秒的数字文字
     */
    private String create_time;
    /**
     * 回复人 id
     */
    private int user_id;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The time is a string of millisecond digits, so it needs Long.parseLong before date
     * formatting; "1500000000000" parses to a long, and non-numeric text throws
     * NumberFormatException.
     */
    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getUser_id() {
        return user_id;
    }
}
