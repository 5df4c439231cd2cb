/*
 * Holds a post's essence and commend flags, which the field comments give as 0 or 1, along with
 * its title, content and image string, in private fields added to BaseItem.
 */
package com.telvivo.sztw.model;

/**
 * 圈子详情里有一张发帖卡片
 */
public class CircleDetailPostItem extends BaseItem {
    private static final String TAG = "CircleDetailPostItem";

    /**
     * 是否是精华帖子，0为非精华 1为精华
     */
    private int is_essence;
    /**
     * 是否是推荐帖子，0为非精选 1为精选
     */
    private int is_commend;
    /**
     * 帖子的标题
     */
    private String title;
    /**
     * 帖子的内容
     */
    private String content;
    /**
     * 帖子的图片地址
     */
    private String img_urls;
}
