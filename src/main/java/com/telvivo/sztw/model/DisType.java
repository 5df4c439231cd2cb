/*
 * Wraps the discovery category list, where each TypeItem pairs an id with a display name.
 */
package com.telvivo.sztw.model;

import java.util.List;

/**
 * 发现的分类列表（find_types 的整个响应）
 */
public class DisType {
    /**
     * 发现的分类
     */
    private List<TypeItem> list;

    /**
     * Returns the stored list itself, which is null until something assigns it.
     */
    public List<TypeItem> getList() {
        return list;
    }

    /**
     * 一个发现分类
     */
    public static class TypeItem {
        /**
         * 分类 id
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
}
