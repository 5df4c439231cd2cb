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

    public String getGood_id() {
        return good_id;
    }

    public String getGood_name() {
        return good_name;
    }

    public int getGood_price() {
        return good_price;
    }

    public int getFollow_state() {
        return follow_state;
    }

    public String getGood_img() {
        return good_img;
    }

    public List<GoodDetailPiclistVO> getPicList() {
        return picList;
    }
}
