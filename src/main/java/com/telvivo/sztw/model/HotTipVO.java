/*
 * Holds one hot search term as a single read-only name.
 */
package com.telvivo.sztw.model;

/**
 * 热门搜索词
 */
public class HotTipVO {
    /**
     * 搜索词
     */
    private String name;

    public String getName() {
        return name;
    }
}
