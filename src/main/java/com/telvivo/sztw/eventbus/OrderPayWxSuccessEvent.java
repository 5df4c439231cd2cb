/*
 * Same shape as OrderPaySuccessEvent: one public order id string.
 */
package com.telvivo.sztw.eventbus;

// 微信支付成功事件

public class OrderPayWxSuccessEvent {

    public String orderId;

    public OrderPayWxSuccessEvent(String orderId) {
        this.orderId=orderId;
    }

}
