/*
 * Holds one item of the home page's discovery module, a title and an image URL, both read-only.
 */
package com.telvivo.sztw.model;

/**
 * 首页发现模块的一项
 */
public class MainModelVO extends BaseModel {
    private static final long serialVersionUID = 7516135842876903835L;

    /**
     * 标题
     */
    private String title;
    /**
     * 图片地址
     */
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
