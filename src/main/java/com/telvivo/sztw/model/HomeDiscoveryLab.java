/*
 * Singleton that copies three int ids from TestData.IMAGES when it is built; getImgIds and
 * getImgCount read that array.
 */
package com.telvivo.sztw.model;

import android.content.Context;

public class HomeDiscoveryLab {
    private static final String TAG = "HomeDiscoveryLab";

    private Context mContext;

    private int[] mImgIds;

    private static HomeDiscoveryLab sHomeDiscoveryLab;

    public HomeDiscoveryLab(Context context) {
        mContext = context.getApplicationContext();
        mImgIds = new int[3];

        addTestData();

    }

    private void addTestData() {
        // Copies indices 0 to 2, so TestData.IMAGES needs at least three entries or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < mImgIds.length; i++) {
            mImgIds[i] = TestData.IMAGES[i];
        }

    }

    public static HomeDiscoveryLab getInstance(Context context) {
        if (sHomeDiscoveryLab == null) {
            sHomeDiscoveryLab = new HomeDiscoveryLab(context);
        }
        return sHomeDiscoveryLab;
    }

    public int[] getImgIds() {
        return mImgIds;
    }

    public int getImgCount() {
        return mImgIds.length;
    }
}
