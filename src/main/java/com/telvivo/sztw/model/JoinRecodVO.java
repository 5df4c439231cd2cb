/*
 * Records one purchase entry: who joined, their avatar, how many participations they bought and
 * when. Every field is a string with a getter and a setter.
 */
package com.telvivo.sztw.model;

/**
 * 一条参与（购买）记录
 */
public class JoinRecodVO {
    /**
     * 参与人头像路径
     */
    private String user_pic;
    /**
     * 参与人昵称
     */
    private String username;
    /**
     * 参与人次
     */
    private String number;
    /**
     * 参与时间
     */
    private String pay_time;

    public String getUser_pic() {
        return user_pic;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * The time is stored as received; nothing here parses or validates it.
     */
    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }
}
