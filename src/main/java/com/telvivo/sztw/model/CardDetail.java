/*
 * Details of one post as read from the response, covering poster, time, text, images, comment and
 * like counts and status, all read through getters. status is the only field with a setter, so the
 * essence state can be changed on the client. toString gives a one-line view for logs.
 */
package com.telvivo.sztw.model;

import java.util.List;

/**
 * 帖子详情（响应中的 map）
 */
public class CardDetail {
    /**
     * 发帖人 id
     */
    private int user_id;
    /**
     * 发帖人头像
     */
    private String user_head;
    /**
     * 发帖人昵称
     */
    private String username;
    /**
     * 发帖时间，毫秒
     */
    private long create_time;
    /**
     * 帖子标题
     */
    private String title;
    /**
     * 帖子内容
     */
    private String content;
    /**
     * 圈主的用户 id（服务器的键就是这个拼写）
     */
    private int ciecle_user_id;
    /**
     * 帖子的图片
     */
    private List<ImageItem> imgList;
    /**
     * 评论数
     */
    private int comment_number;
    /**
     * 点赞状态，1 为我已点赞
     */
    private int like_status;
    /**
     * 点赞数
     */
    private int like_number;
    /**
     * 帖子状态，1 为精华
     */
    private int status;

    public int getUser_id() {
        return user_id;
    }

    public String getUser_head() {
        return user_head;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Milliseconds need a long, since an int holds at most about 24.8 days of milliseconds
     * (2147483647 ms).
     */
    public long getCreate_time() {
        return create_time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getCiecle_user_id() {
        return ciecle_user_id;
    }

    public List<ImageItem> getImgList() {
        return imgList;
    }

    public int getComment_number() {
        return comment_number;
    }

    public int getLike_status() {
        return like_status;
    }

    public int getLike_number() {
        return like_number;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Lets a caller change the post's state in place, e.g. setting 1 to show it as essence without
     * reloading the details.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * For logging.
     */
    @Override
    public String toString() {
        // Leaves out user_head and content; imgList prints through the list's own toString.
        return "CardDetail{" +
                "user_id=" + user_id +
                ", username='" + username + '\'' +
                ", create_time=" + create_time +
                ", title='" + title + '\'' +
                ", ciecle_user_id=" + ciecle_user_id +
                ", imgList=" + imgList +
                ", comment_number=" + comment_number +
                ", like_status=" + like_status +
                ", like_number=" + like_number +
                ", status=" + status +
                '}';
    }
}
