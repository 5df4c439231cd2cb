/*
 * Holds one reply under a comment and implements Serializable so it can be passed in serialized
 * form. Every field has a getter and a setter, and toString prints all five fields for logs.
 */
package com.telvivo.sztw.model;

import java.io.Serializable;

/**
 * 评论下的一条回复；随评论一起序列化传递
 */
public class ReplyItem implements Serializable {
    /**
     * Keep this value while the fields stay compatible; Java serialization refuses to read stored
     * bytes with a different serialVersionUID and throws InvalidClassException.
     */
    private static final long serialVersionUID = 5805596593511547260L;

    /**
     * 回复 id
     */
    private int id;
    /**
     * 回复人 id
     */
    private int user_id;
    /**
     * 回复人昵称
     */
    private String username;
    /**
     * 被回复人的昵称，直接回复评论时为空
     */
    private String to_name;
    /**
     * 回复内容
     */
    private String comment;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Empty when the reply answers the comment itself; a non-empty value names the person this
     * reply answers.
     */
    public String getTo_name() {
        return to_name;
    }

    public void setTo_name(String to_name) {
        this.to_name = to_name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * For logging.
     */
    @Override
    public String toString() {
        // The output includes the nickname and reply text, so logs will contain user content.
        return "ReplyItem{" +
                "id=" + id +
                ", user_id=" + user_id +
                ", username='" + username + '\'' +
                ", to_name='" + to_name + '\'' +
                ", comment='" + comment + '\'' +
                '}';
    }
}
