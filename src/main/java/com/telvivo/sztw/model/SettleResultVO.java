/*
 * Holds the order produced by settlement, with its id, amount and status, for handing to the
 * payment screen.
 */
package com.telvivo.sztw.model;

/**
 * 结算结果（生成的订单）；作为 Intent extra 传给支付页
 */
public class SettleResultVO extends BaseModel {
    private static final long serialVersionUID = 6724732459210591955L;

    /**
     * 订单号
     */
    private String orderId;
    /**
     * 应付金额
     */
    private String price;
    /**
     * 订单状态
     */
    private String status;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * status can be written but has no getter, so it cannot be read back through this class.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
