/*
 * Shared store of CardItem objects, created on the first getInstance call, whose constructor fills
 * the list with six default CardItem entries.
 */
package com.telvivo.sztw.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录CardLab的信息
 * Singleton
 */
public class CardLab {
    private static final String TAG = "CardLab";
    private Context mContext;
    private static CardLab sCardLab;

    private List<CardItem> mCardItems;

    public CardLab(Context context) {
        // Keeps the application context, so the static instance does not hold the caller's
        // context.
        mContext = context.getApplicationContext();
        mCardItems = new ArrayList<>();

        // 添加测试数据
        addTestData();
    }

    public static CardLab getInstance(Context context) {
        // Later calls return the first instance and ignore their context argument.
        if (sCardLab == null) {
            sCardLab = new CardLab(context);
        }
        return sCardLab;
    }

    private void addTestData() {

        for (int i = 0; i < 6; i++) {
            CardItem cardItem = new CardItem();

            mCardItems.add(cardItem);
        }
    }

    public List<CardItem> getCardItems() {
        return mCardItems;
    }

    public int getCardCount() {
        return mCardItems.size();
    }
}
