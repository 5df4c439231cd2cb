/*
 * Describes one product category module on the shop home page: id, title, short description,
 * background image and icon. Every field is a string with a getter and a setter, so the object can
 * be filled field by field as well as read.
 */
package com.telvivo.sztw.model;

/**
 * 商城首页的商品分类模块
 */
public class GoodModleVO {
    /**
     * 分类 id
     */
    private String id;
    /**
     * 分类名称
     */
    private String title;
    /**
     * 分类简介
     */
    private String info;
    /**
     * 背景图地址
     */
    private String back_img;
    /**
     * 图标地址
     */
    private String icon_img;

    /**
     * The id is a string, so compare ids with equals rather than ==.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getBack_img() {
        return back_img;
    }

    public void setBack_img(String back_img) {
        this.back_img = back_img;
    }

    public String getIcon_img() {
        return icon_img;
    }

    public void setIcon_img(String icon_img) {
        this.icon_img = icon_img;
    }
}
