/*
 * Plain record of one product in an order: public image resource id, name, announced date, lucky
 * number and participant count, with no behaviour.
 */
package com.telvivo.sztw.model;

public class OrderNonSunedItem
{
    private static final String TAG = "OrderNonSunedItem";

    /**
     * 本商品的图片资源
     */
    public int mall_image;

    /**
     * 本商品的名字
     */
    public String mall_name;

    /**
     * 本商品的揭晓日期
     */
    public String mall_announced_date;

    /**
     * 本商品的幸运号码
     */
    public String mall_lucky_number;

    /**
     * 本商品参与人数
     */
    public String mall_participation_person_time;
}
