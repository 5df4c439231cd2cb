/*
 * Holds what a share action needs, a title, body text and link, all read-only.
 */
package com.telvivo.sztw.model;

/**
 * 分享信息（响应中的 data）
 */
public class ShareInfoVO {
    /**
     * 分享标题
     */
    private String title;
    /**
     * 分享内容
     */
    private String content;
    /**
     * 分享链接
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
