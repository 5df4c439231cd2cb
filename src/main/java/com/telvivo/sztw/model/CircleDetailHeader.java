/*
 * Extends CircleItem with a thumbnail image string, an array of CircleDetailAnnounce entries and
 * allPageNumber, so one object carries both the circle's fields and the header extras.
 */
package com.telvivo.sztw.model;

/**
 * 圈子详情的头部
 */
public class CircleDetailHeader extends CircleItem {
    private static final String TAG = "CircleDetailHeader";

    /**
     * 圈子的缩略图
     */
    private String thumbnail_img;
    /**
     * 本圈子的公告列表
     */
    private CircleDetailAnnounce[] announce_list;
    /**
     * 本次请求一共的页数
     */
    private int allPageNumber;

    public String getThumbnail_img() {
        return thumbnail_img;
    }

    public void setThumbnail_img(String thumbnail_img) {
        this.thumbnail_img = thumbnail_img;
    }

    public CircleDetailAnnounce[] getAnnounce_list() {
        return announce_list;
    }

    public void setAnnounce_list(CircleDetailAnnounce[] announce_list) {
        this.announce_list = announce_list;
    }

    /**
     * allPageNumber is 0 until set, because int fields default to zero.
     */
    public int getAllPageNumber() {
        return allPageNumber;
    }

    public void setAllPageNumber(int allPageNumber) {
        this.allPageNumber = allPageNumber;
    }
}
