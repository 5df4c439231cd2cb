/*
 * Holds one recommended product from the latest draws: id, name, thumbnail and price, all strings
 * with getters and setters. ImageItem2 carries a list of these beneath one of its detail blocks.
 */
package com.telvivo.sztw.model;

/**
 * 推荐商品（最新揭晓）
 */
public class GoodRecommendVO {
    /**
     * 商品 id
     */
    private String good_id;
    /**
     * 商品名
     */
    private String good_name;
    /**
     * 商品缩略图地址
     */
    private String thumbnail;
    /**
     * 商品价格
     */
    private String good_price;

    public String getGood_id() {
        return good_id;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public String getGood_name() {
        return good_name;
    }

    public void setGood_name(String good_name) {
        this.good_name = good_name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * The price is text, so parse it before comparing or summing.
     */
    public String getGood_price() {
        return good_price;
    }

    public void setGood_price(String good_price) {
        this.good_price = good_price;
    }
}
