/*
 * Describes one order in the user's order list: its two ids, amount, status and the OrderDetailVO
 * items it contains.
 */
package com.telvivo.sztw.model;

import java.util.List;

/**
 * 我的订单中的一个订单
 */
public class MyOrderVO {
    /**
     * 订单 id（删除订单时用）
     */
    private String id;
    /**
     * 订单号
     */
    private String order_id;
    /**
     * 订单金额
     */
    private String price;
    /**
     * 订单状态
     */
    private String status;
    /**
     * 订单中的商品
     */
    private List<OrderDetailVO> orderDetails;

    /**
     * There are two ids. This one is used to delete the order, while order_id holds the order
     * number.
     */
    public String getId() {
        return id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public List<OrderDetailVO> getOrderDetails() {
        return orderDetails;
    }
}
