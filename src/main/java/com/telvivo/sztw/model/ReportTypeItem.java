/*
 * Pairs a report category's id with its label; implementing Serializable lets the whole object be
 * put into an Intent.
 */
package com.telvivo.sztw.model;

import java.io.Serializable;

/**
 * 一种举报类型；作为 Intent extra 传递
 */
public class ReportTypeItem implements Serializable {
    private static final long serialVersionUID = 3474759226339683505L;

    /**
     * 举报类型 id
     */
    private int id;
    /**
     * 举报类型的文字
     */
    private String content;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
