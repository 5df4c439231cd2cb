package com.telvivo.sztw.model;

/**
 * 圈子分类 Tab 的一项
 */
public class CircleTabItem {
    /**
     * 圈子分类 id
     */
    private int id;
    /**
     * 分类名称
     */
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
