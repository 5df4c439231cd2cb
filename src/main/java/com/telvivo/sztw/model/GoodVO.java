/*
 * Describes one product in a list: thumbnail, name, total participations needed and participations
 * so far, all kept as strings. id has a setter but no getter, so it can be written but never read
 * back through this class.
 */
package com.telvivo.sztw.model;

/**
 * 商品列表中的一个商品
 */
public class GoodVO {
    /**
     * id
     */
    private String id;
    /**
     * 商品 id
     */
    private String good_id;
    /**
     * 商品缩略图路径
     */
    private String thumbnail;
    /**
     * 商品名
     */
    private String good_name;
    /**
     * 商品总需人次
     */
    private String good_price;
    /**
     * 已参与人次
     */
    private String join_number;

    public void setId(String id) {
        this.id = id;
    }

    public String getGood_id() {
        return good_id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getGood_name() {
        return good_name;
    }

    public void setGood_name(String good_name) {
        this.good_name = good_name;
    }

    /**
     * Total participations needed. With "100" here and join_number "40", progress is 40 of 100, or
     * 40%, once both are parsed as integers.
     */
    public String getGood_price() {
        return good_price;
    }

    public void setGood_price(String good_price) {
        this.good_price = good_price;
    }

    public String getJoin_number() {
        return join_number;
    }

    public void setJoin_number(String join_number) {
        this.join_number = join_number;
    }
}
