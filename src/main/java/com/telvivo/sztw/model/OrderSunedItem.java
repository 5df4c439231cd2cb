/*
 * Plain record of a product with its image, name, announced date, lucky number and participant
 * count, plus two image resource ids and a text. All fields are public, and the int fields stay 0
 * until set.
 */
package com.telvivo.sztw.model;

public class OrderSunedItem
{
    private static final String TAG = "OrderSunedItem";

    /**
     * 晒单意见的图片资源1
     */
    public int sun_order_image_1;

    /**
     * 晒单意见的图片资源2
     */
    public int sun_order_image_2;

    /**
     * 晒单意见
     */
    public String sun_order_describe;

    /**
     * 商品图片资源
     */
    public int mall_image;

    /**
     * 商品名字
     */
    public String mall_name;

    /**
     * 商品的揭晓日期
     */
    public String mall_announced_date;

    /**
     * 商品的幸运号码
     */
    public String mall_lucky_number;

    /**
     * 参与人数
     */
    public String mall_participation_person_time;
}
