/*
 * Describes one circle through an image, name, intro text, user and post counts and a status code,
 * all private fields exposed by getters and setters, and extends BaseItem.
 */
package com.telvivo.sztw.model;

/**
 * 用来记录每个圈子的信息
 */
public class CircleItem extends BaseItem {
    private static final String TAG = "CircleItem";
    /**
     * 圈子的logo
     */
    private String intro_img;
    /**
     * 圈子的名称
     */
    private String name;
    /**
     * 圈子的简介
     */
    private String intro_content;
    /**
     * 圈子的用户数
     */
    private int user_n;
    /**
     * 圈子的发帖数
     */
    private int post_n;
    /**
     * status: 1 已加入 2 未加入 3 未登录
     */
    private int status;

    public String getIntro_img() {
        return intro_img;
    }

    public void setIntro_img(String intro_img) {
        this.intro_img = intro_img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro_content() {
        return intro_content;
    }

    public void setIntro_content(String intro_content) {
        this.intro_content = intro_content;
    }

    /**
     * user_n and post_n are plain ints that stay 0 until set.
     */
    public int getUser_n() {
        return user_n;
    }

    public void setUser_n(int user_n) {
        this.user_n = user_n;
    }

    public int getPost_n() {
        return post_n;
    }

    public void setPost_n(int post_n) {
        this.post_n = post_n;
    }

    /**
     * 1 means joined, 2 not joined and 3 not logged in; Circle.joined is a separate boolean.
     */
    public int getStatus() {
        return status;
    }

    /**
     * The setter stores any int without checking it, so values outside 1 to 3 are kept as given.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
