/*
 * Holds one home-page carousel slide, which carries only an image URL on top of BaseModel.
 */
package com.telvivo.sztw.model;

/**
 * 首页轮播图的一项
 */
public class MainBannerVO extends BaseModel {
    private static final long serialVersionUID = 1979223306977976714L;

    /**
     * 图片地址
     */
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
