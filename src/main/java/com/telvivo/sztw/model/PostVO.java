/*
 * Describes one post in search results: id, title, content, image URLs, and the recommended and
 * essence flags.
 */
package com.telvivo.sztw.model;

/**
 * 搜索帖子结果中的一条帖子
 */
public class PostVO {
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
     * 是否推荐，"1" 为推荐
     */
    private String is_commend;
    /**
     * 是否精华，"1" 为精华
     */
    private String is_essence;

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

    /**
     * Both flags are strings and only "1" counts as set; testing with "1".equals(...) treats null
     * as unset.
     */
    public String getIs_commend() {
        return is_commend;
    }

    public String getIs_essence() {
        return is_essence;
    }
}
