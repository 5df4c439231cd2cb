/*
 * Holds one public order id, set once by the constructor.
 */
package com.telvivo.sztw.eventbus;

// 支付成功事件

public class OrderPaySuccessEvent {

    public String orderId;

    public OrderPaySuccessEvent(String orderId) {
        this.orderId=orderId;
    }
}
