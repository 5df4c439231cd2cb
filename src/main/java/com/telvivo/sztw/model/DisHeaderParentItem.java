/*
 * Models the first row of a discovery detail's comment list: title, time, description, video
 * length and the like, comment and share counts. As a ParentListItem it sits in the same
 * expandable list as the comment rows, but returning null from getChildItemList gives it no child
 * rows.
 */
package com.telvivo.sztw.model;

import com.telvivo.sztw.widget.expandablerecyclerview.model.ParentListItem;

import java.util.List;

/**
 * 发现详情的头部（find_info 响应中的 map），作为评论列表的第一行
 */
public class DisHeaderParentItem extends ParentListItem {
    /**
     * 标题
     */
    private String title;
    /**
     * 发布时间，毫秒
     */
    private long create_time;
    /**
     * 简介
     */
    private String content;
    /**
     * 视频时长，"分.秒"
     */
    private String video_time;
    /**
     * 点赞状态，"1" 为我已点赞
     */
    private String like_status;
    /**
     * 点赞数
     */
    private int like_number;
    /**
     * 评论数
     */
    private int comment_number;
    /**
     * 分享数
     */
    private int share_number;

    public String getTitle() {
        return title;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getContent() {
        return content;
    }

    /**
     * The text is minutes.seconds, so "3.25" means 3 minutes 25 seconds, not 3.25 minutes; split
     * it at the dot rather than parsing it as a float.
     */
    public String getVideo_time() {
        return video_time;
    }

    /**
     * Only the exact string "1" means liked; testing with "1".equals(...) makes a null status
     * count as not liked.
     */
    public String getLike_status() {
        return like_status;
    }

    public int getLike_number() {
        return like_number;
    }

    public int getComment_number() {
        return comment_number;
    }

    public int getShare_number() {
        return share_number;
    }

    /**
     * The header row has no children.
     */
    @Override
    public List<?> getChildItemList(int parentPosition) {
        return null;
    }
}
