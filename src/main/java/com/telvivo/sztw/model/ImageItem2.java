/*
 * Describes one block of rich detail as text, image or both, optionally followed by the
 * recommended products in the public mGoodRecommendVOList field.
 */
package com.telvivo.sztw.model;

import java.util.List;

/**
 * 图文详情中的一段：文字、图片或图文
 */
public class ImageItem2 {
    /**
     * 类型：1 纯文字，2 纯图片，其它为图文
     */
    private int type;
    /**
     * 图片地址，多张以逗号分隔，只显示第一张
     */
    private String img_url;
    /**
     * 文字内容
     */
    private String words;
    /**
     * 这一段下面展示的推荐商品，null 时不展示
     */
    public List<GoodRecommendVO> mGoodRecommendVOList;

    /**
     * Any type other than 1 or 2, including 0, falls into the text-plus-image case.
     */
    public int getType() {
        return type;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getWords() {
        return words;
    }
}
