/*
 * Serializable base for list entries that carries an int id, readable only through getId.
 */
package com.telvivo.sztw.model;

import java.io.Serializable;

/**
 * 列表条目的基类，带服务器返回的 id；可放进 Intent/Bundle 传递
 */
public class BaseItem implements Serializable {
    private static final long serialVersionUID = 3669488828116562552L;

    /**
     * 条目的 id
     */
    private int id;

    public int getId() {
        return id;
    }
}
