/*
 * Holds the full detail of one product and its current round: price, favourite state, carousel
 * images, rich detail blocks, round number, participation counts and, once drawn, the winner and
 * lucky number. Most counts and ids are strings, so they must be parsed before any arithmetic.
 * Only getters exist, so nothing outside this class can change the values.
 */
package com.telvivo.sztw.model;

import java.util.List;

/**
 * 商品详情（响应中的 data）
 */
public class GoodDetailVO {
    /**
     * 商品 id
     */
    private String good_id;
    /**
     * 商品名
     */
    private String good_name;
    /**
     * 商品价格
     */
    private int good_price;
    /**
     * 收藏状态，1 为已收藏
     */
    private int follow_state;
    /**
     * 轮播图路径，以逗号分隔
     */
    private String good_img;
    /**
     * 图文详情
     */
    private List<GoodDetailPiclistVO> picList;
    /**
     * 期 id
     */
    private String group_id;
    /**
     * 期数
     */
    private String number;
    /**
     * 已参与人次
     */
    private String join_number;
    /**
     * 当前用户参与人次
     */
    private String user_join_number;
    /**
     * 获得者参与人次
     */
    private String root_join_number;
    /**
     * 幸运号码
     */
    private String luck_number;
    /**
     * 揭晓时间（秒）
     */
    private String finish_time;
    /**
     * 获得者 id、昵称、头像
     */
    private int user_id;
    private String username;
    private String user_pic;
    /**
     * 最新一期的期数
     */
    private String newest_number;

    public String getGood_id() {
        return good_id;
    }

    public String getGood_name() {
        return good_name;
    }

    public int getGood_price() {
        return good_price;
    }

    /**
     * Only 1 means favourited; any other value, 0 included, means not.
     */
    public int getFollow_state() {
        return follow_state;
    }

    /**
     * Splitting this comma-separated list gives one carousel image per entry; "a.jpg,b.jpg" gives
     * two slides.
     */
    public String getGood_img() {
        return good_img;
    }

    public List<GoodDetailPiclistVO> getPicList() {
        return picList;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getNumber() {
        return number;
    }

    public String getJoin_number() {
        return join_number;
    }

    public String getUser_join_number() {
        return user_join_number;
    }

    public String getRoot_join_number() {
        return root_join_number;
    }

    public String getLuck_number() {
        return luck_number;
    }

    /**
     * Seconds, not the milliseconds used by several other models, so multiply by 1000 before
     * building a Date: "1500000000" becomes 1500000000000 ms.
     */
    public String getFinish_time() {
        return finish_time;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public String getNewest_number() {
        return newest_number;
    }
}
