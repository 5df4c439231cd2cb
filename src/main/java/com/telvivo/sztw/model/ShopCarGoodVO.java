/*
 * Describes one cart line: id, status, thumbnail, name, unit price and quantity, plus a checked
 * flag and a UI-only flag. Only the quantity and the checked state have setters, so they are the
 * only data fields other code can change.
 */
package com.telvivo.sztw.model;

/**
 * 购物车中的一个商品
 */
public class ShopCarGoodVO {
    /**
     * 购物车条目 id
     */
    private String cart_id;
    /**
     * 商品状态，1 为有效
     */
    private int good_status;
    /**
     * 商品缩略图地址
     */
    private String thumbnail;
    /**
     * 商品名
     */
    private String good_name;
    /**
     * 单价
     */
    private int good_price;
    /**
     * 购买数量
     */
    private int number;
    /**
     * 是否勾选，"1" 勾选，"0" 未勾选；默认未勾选
     */
    private String isChecked = "0";
    /**
     * 界面标记：代码设置数量输入框文字期间为 true；transient，不参与 JSON
     */
    public transient boolean isNotTextChangedListener;

    public String getCart_id() {
        return cart_id;
    }

    public int getGood_status() {
        return good_status;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getGood_name() {
        return good_name;
    }

    /**
     * The line total is good_price times number: 5 and 3 give 15. Both are ints, so very large
     * values overflow without warning.
     */
    public int getGood_price() {
        return good_price;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * A string flag; compare with "1".equals(...), since a newly built item starts at "0".
     */
    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }
}
