/*
 * Describes one block of a product's rich detail: type picks text, image or both, words holds the
 * text and img_url the images.
 */
package com.telvivo.sztw.model;

/**
 * 商品图文详情的一段
 */
public class GoodDetailPiclistVO {
    /**
     * 类型：1 文字，2 图片，3 图文
     */
    private int type;
    /**
     * 文字内容
     */
    private String words;
    /**
     * 图片路径，多张以逗号分隔
     */
    private String img_url;

    public int getType() {
        return type;
    }

    public String getWords() {
        return words;
    }

    /**
     * Split on commas to get each image path; a single path contains no comma.
     */
    public String getImg_url() {
        return img_url;
    }
}
