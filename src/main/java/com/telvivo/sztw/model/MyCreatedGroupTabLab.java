/*
 * Shared holder of eight fixed group name strings set in the constructor; getInstance creates it
 * on first use, and getGroupTabSize returns the array length, 8.
 */
package com.telvivo.sztw.model;

public class MyCreatedGroupTabLab {
    private static final String TAG = "MyCreatedGroupTabLab";

    private static MyCreatedGroupTabLab sMyCreatedGroupTabLab;

    private String[] mGroupNames;

    public MyCreatedGroupTabLab() {
        mGroupNames = new String[]{
                "观察摄影",
                "天问器材",
                "交流天地",
                "天文镜头",
                "交流天气",
                "天文指南",
                "望远镜",
                "高倍镜"
        };
    }

    public static MyCreatedGroupTabLab getInstance() {
        if (sMyCreatedGroupTabLab == null) {
            sMyCreatedGroupTabLab = new MyCreatedGroupTabLab();
        }
        return sMyCreatedGroupTabLab;
    }

    /**
     * Returns the internal array itself, so callers who write to it change later results.
     */
    public String[] getGroupNames() {
        return mGroupNames;
    }

    public int getGroupTabSize() {
        return mGroupNames.length;
    }
}
