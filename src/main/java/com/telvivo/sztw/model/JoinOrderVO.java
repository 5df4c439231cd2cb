/*
 * Describes one round in a user's participation record: the product, round number, total needed
 * and joined counts, the user's own count and, after the draw, the lucky number, time and winner.
 * All fields are strings, read through getters only.
 */
package com.telvivo.sztw.model;

/**
 * 参与记录中的一期
 */
public class JoinOrderVO {
    /**
     * 商品缩略图地址
     */
    private String thumbnail;
    /**
     * 期号
     */
    private String number;
    /**
     * 商品名
     */
    private String good_name;
    /**
     * 总需人次
     */
    private String good_price;
    /**
     * 已参与人次
     */
    private String join_number;
    /**
     * 我参与的人次
     */
    private String user_join_number;
    /**
     * 获得者参与的人次
     */
    private String root_join_number;
    /**
     * 期 id
     */
    private String group_id;
    /**
     * 商品 id
     */
    private String good_id;
    /**
     * 幸运号码
     */
    private String luck_number;
    /**
     * 揭晓时间
     */
    private String finish_time;
    /**
     * 获得者昵称
     */
    private String username;
    /**
     * 状态，"2" 为已揭晓
     */
    private String status;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getNumber() {
        return number;
    }

    public String getGood_name() {
        return good_name;
    }

    public String getGood_price() {
        return good_price;
    }

    public String getJoin_number() {
        return join_number;
    }

    /**
     * The user's share of the round: "5" here against good_price "100" means the user holds 5 of
     * 100 participations.
     */
    public String getUser_join_number() {
        return user_join_number;
    }

    public String getRoot_join_number() {
        return root_join_number;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getGood_id() {
        return good_id;
    }

    public String getLuck_number() {
        return luck_number;
    }

    public String getFinish_time() {
        return finish_time;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Only the exact string "2" marks the round as drawn; "2".equals(status) makes null and every
     * other value count as not drawn.
     */
    public String getStatus() {
        return status;
    }
}
