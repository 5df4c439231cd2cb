/*
 * Pairs a CircleDetailHeader with one CardItem; each is set separately and stays null until its
 * setter runs.
 */
package com.telvivo.sztw.model;

/**
 * 圈子详情
 */
public class CircleDetail {
    private static final String TAG = "CircleDetail";

    /**
     * 圈子详情的头部
     */
    private CircleDetailHeader mHeader;
    /**
     * 发帖列表
     */
    private CardItem mCardItem;

    public CircleDetailHeader getHeader() {
        return mHeader;
    }

    public void setHeader(CircleDetailHeader header) {
        mHeader = header;
    }

    public CardItem getCardItem() {
        return mCardItem;
    }

    public void setCardItem(CardItem cardItem) {
        mCardItem = cardItem;
    }
}
