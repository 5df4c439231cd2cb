/*
 * Wraps the list of circle announcements as NoticeVO entries.
 */
package com.telvivo.sztw.model;

import java.util.List;

/**
 * 圈子公告列表（整个响应）
 */
public class Notice {
    /**
     * 公告
     */
    private List<NoticeVO> list;

    public List<NoticeVO> getList() {
        return list;
    }
}
