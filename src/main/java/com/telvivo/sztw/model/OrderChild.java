/*
 * Plain holder for one product row inside an order, with public fields read and written directly
 * and no methods or checks. In the shown code only OrderLab fills them, and it sets
 * total_purchase_count and total_money on an order's last child alone.
 */
package com.telvivo.sztw.model;

/**
 * 订单列表内部商品item的实体类
 */
public class OrderChild
{
    private static final String TAG = "OrderChild";

    /**
     * 商品名字
     */
    public String mall_name;
    
    /**
     * 商品进行的第几期
     */
    public String mall_purchase_count;

    /**
     * 中奖结果公示时间
     */
    public String mall_remain_person_time;

    /**
     * 本子商品的图片
     */
    public int mall_image;

    /**
     * 本子商品的价格
     */
    public String mall_price;

    /**
     * 本订单是否失效，false表示订单有效，true，表示订单无效
     */
    public boolean order_invalid;

    /**
     * 总共购买的期数
     */
    public String total_purchase_count;

    /**
     * 购买本期商品所花费的总钱数
     */
    public String total_money;
}
