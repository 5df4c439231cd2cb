/*
 * Wraps a single array of CircleTabItem objects under the field name list.
 */
package com.telvivo.sztw.model;

/**
 * 圈子Tab
 */
public class CircleTab {
    private static final String TAG = "CircleTab";

    /**
     * 层叠式的对象
     */
    private CircleTabItem[] list;

    public CircleTabItem[] getList() {
        return list;
    }

    public void setList(CircleTabItem[] list) {
        this.list = list;
    }
}
