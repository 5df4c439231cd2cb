/*
 * Pairs one piece of equipment's name with its list of ImageVO pictures, both read-only through
 * getters.
 */
package com.telvivo.sztw.model;

import java.util.List;

/**
 * 一件装备
 */
public class EquipmentVO {
    /**
     * 装备名称
     */
    private String name;
    /**
     * 装备图片
     */
    private List<ImageVO> imgList;

    public String getName() {
        return name;
    }

    public List<ImageVO> getImgList() {
        return imgList;
    }
}
