/*
 * Holds one circle announcement's id, title and content, extends BaseModel and fixes its
 * serialVersionUID so the object can travel as an Intent extra.
 */
package com.telvivo.sztw.model;

/**
 * 一条圈子公告；作为 Intent extra 传递
 */
public class NoticeVO extends BaseModel {
    private static final long serialVersionUID = 4963760384655580961L;

    /**
     * 公告 id
     */
    private int id;
    /**
     * 公告标题
     */
    private String title;
    /**
     * 公告内容
     */
    private String content;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
