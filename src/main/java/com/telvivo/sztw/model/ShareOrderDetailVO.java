/*
 * Holds the detail of one shared order: who posted it and what they wrote, the winning product and
 * round with its lucky number and counts, the attached pictures, the post time, and the share,
 * reply and like counts. Only the reply and like counts have setters, so they can change after
 * loading while every other field stays read-only.
 */
package com.telvivo.sztw.model;

/**
 * 晒单详情（响应中的 data）
 */
public class ShareOrderDetailVO extends BaseModel {
    private static final long serialVersionUID = 4746673971522570074L;

    /**
     * 晒单 id
     */
    private String show_id;
    /**
     * 晒单人头像
     */
    private String user_pic;
    /**
     * 晒单人昵称
     */
    private String username;
    /**
     * 晒单内容
     */
    private String content;
    /**
     * 商品缩略图
     */
    private String thumbnail;
    /**
     * 商品期数
     */
    private String number;
    /**
     * 商品名
     */
    private String good_name;
    /**
     * 幸运号码
     */
    private String luck_number;
    /**
     * 本期参与人次
     */
    private String user_join_number;
    /**
     * 揭晓时间
     */
    private String finish_time;
    /**
     * 晒单图片，以分号分隔
     */
    private String show_pic;
    /**
     * 晒单时间，毫秒
     */
    private long create_time;
    /**
     * 分享数（文字，直接显示）
     */
    private String share_number;
    /**
     * 回复数（文字，直接显示）
     */
    private String reply_number;
    /**
     * 点赞数（文字，直接显示）
     */
    private String like_number;

    public String getShow_id() {
        return show_id;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public String getUsername() {
        return username;
    }

    public String getContent() {
        return content;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getNumber() {
        return number;
    }

    public String getGood_name() {
        return good_name;
    }

    public String getLuck_number() {
        return luck_number;
    }

    public String getUser_join_number() {
        return user_join_number;
    }

    public String getFinish_time() {
        return finish_time;
    }

    /**
     * Split on semicolons, not on commas as in other models: "a.jpg;b.jpg" yields two pictures.
     */
    public String getShow_pic() {
        return show_pic;
    }

    /**
     * A long in milliseconds, while finish_time is a string, so the two times need different
     * handling.
     */
    public long getCreate_time() {
        return create_time;
    }

    public String getShare_number() {
        return share_number;
    }

    public String getReply_number() {
        return reply_number;
    }

    /**
     * The counts are strings, so adding one means parse, increment and write back: "12" becomes
     * "13".
     */
    public void setReply_number(String reply_number) {
        this.reply_number = reply_number;
    }

    public String getLike_number() {
        return like_number;
    }

    public void setLike_number(String like_number) {
        this.like_number = like_number;
    }
}
