/*
 * Shared holder of eight fixed tab name strings set in the constructor; getInstance creates it on
 * first use, and getTabSize returns the array length, 8.
 */
package com.telvivo.sztw.model;

public class DiscoveryTabLab {
    private static final String TAG = "DiscoveryTabLab";

    private static DiscoveryTabLab sDiscoveryTabLab;

    private String[] mTabNames;

    public DiscoveryTabLab() {
        mTabNames = new String[]{
                "观察摄影",
                "天问器材",
                "交流天地",
                "天文镜头",
                "幻影杀手",
                "天文的小指南",
                "小黄人",
                "安卓开发者"
        };
    }

    public static DiscoveryTabLab getInstance() {
        if (sDiscoveryTabLab == null) {
            sDiscoveryTabLab = new DiscoveryTabLab();
        }
        return sDiscoveryTabLab;
    }

    /**
     * Returns the internal array itself, so callers who write to it change later results.
     */
    public String[] getTabNames() {
        return mTabNames;
    }

    public int getTabSize() {
        return mTabNames.length;
    }
}
