/*
 * Pairs a MainHeaderDataVO, which holds banner and module arrays, with one CardItem; each part is
 * set separately and is null until set.
 */
package com.telvivo.sztw.model;

/**
 * 首页
 */
public class Home {

    private static final String TAG = "CircleDetail";

    /**
     * 首页，第一部分，banner和module
     */
    private MainHeaderDataVO mHeader;
    /**
     * 首页，第二部分，帖子列表
     */
    private CardItem mCardItem;

    public MainHeaderDataVO getHeader() {
        return mHeader;
    }

    public void setHeader(MainHeaderDataVO header) {
        mHeader = header;
    }

    public CardItem getCardItem() {
        return mCardItem;
    }

    public void setCardItem(CardItem cardItem) {
        mCardItem = cardItem;
    }
}
