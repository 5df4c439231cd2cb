/*
 * One post entry in a post list, readable through getters only. Its flags are ints, and the images
 * come as the single String img_urls rather than a list.
 */
package com.telvivo.sztw.model;

/**
 * 帖子列表中的一条帖子
 */
public class CardItem {
    /**
     * 帖子 id
     */
    private int id;
    /**
     * 帖子标题
     */
    private String title;
    /**
     * 帖子内容
     */
    private String content;
    /**
     * 帖子图片地址
     */
    private String img_urls;
    /**
     * 是否推荐，1 为推荐
     */
    private int is_commend;
    /**
     * 是否精华，1 为精华
     */
    private int is_essence;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImg_urls() {
        return img_urls;
    }

    public int getIs_commend() {
        return is_commend;
    }

    public int getIs_essence() {
        return is_essence;
    }
}
