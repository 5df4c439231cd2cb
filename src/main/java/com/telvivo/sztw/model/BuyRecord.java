/*
 * Purchase record that can also act as a group, with list holding the records that share one
 * pay_time. Only pay_time and list have setters, so luck_number is read-only to callers.
 */
package com.telvivo.sztw.model;

import java.util.List;

/**
 * 一条购买记录（一个号码）；同一时间的记录在客户端归到一组
 */
public class BuyRecord {
    /**
     * 购买时间
     */
    private String pay_time;
    /**
     * 分到的号码
     */
    private String luck_number;
    /**
     * 同一购买时间的记录（客户端分组用）
     */
    private List<BuyRecord> list;

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getLuck_number() {
        return luck_number;
    }

    public List<BuyRecord> getList() {
        return list;
    }

    public void setList(List<BuyRecord> list) {
        this.list = list;
    }
}
