package com.telvivo.sztw.model;

import java.io.Serializable;

/**
 * 圈子详情头部里的一条公告；随 CircleDetailHeader 放进 Bundle，所以可序列化
 */
public class CircleDetailAnnounce implements Serializable {
    private static final long serialVersionUID = 8728579148733277392L;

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
}
