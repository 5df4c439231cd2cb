/*
 * Describes one product line inside an order: thumbnail, validity flag, name, participations
 * bought and amount.
 */
package com.telvivo.sztw.model;

/**
 * 订单中的一个商品
 */
public class OrderDetailVO {
    /**
     * 商品缩略图地址
     */
    private String thumbnail;
    /**
     * 1 为已失效，2 为有效
     */
    private int enable;
    /**
     * 商品名
     */
    private String good_name;
    /**
     * 购买人次
     */
    private int number;
    /**
     * 金额
     */
    private String money;

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Test for 2 to treat the item as valid; 1 means expired, and other values have no documented
     * meaning.
     */
    public int getEnable() {
        return enable;
    }

    public String getGood_name() {
        return good_name;
    }

    public int getNumber() {
        return number;
    }

    public String getMoney() {
        return money;
    }
}
