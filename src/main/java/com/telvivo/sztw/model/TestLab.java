/*
 * Builds lists of sample discovery items from the TestData arrays through one shared instance that
 * is created lazily.
 */
package com.telvivo.sztw.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试集合
 * data TestData
 */

public class TestLab {

    private static final String TAG = "TestLab";

    private static TestLab sTestLab;

    /**
     * Creates the instance on the first call and returns the same one afterwards. The instance
     * holds no list state, so each call below builds a fresh list.
     */
    public static TestLab getInstance() {
        if (sTestLab == null) {
            sTestLab = new TestLab();
        }
        return sTestLab;
    }

    public List<DiscoveryDetailItem> getDiscoveryDetailItems() {
        List<DiscoveryDetailItem> discoveryDetailItems = new ArrayList<>();
        // Reads indices 0 to 2 only; a bound above 6 would overrun SUBJECTS.
        for (int i = 0; i < 3; i++) {
            DiscoveryDetailItem discoveryDetailItem = new DiscoveryDetailItem();
            discoveryDetailItem.imgResId = TestData.IMAGES[i];
            discoveryDetailItem.subject = TestData.SUBJECTS[i];
            discoveryDetailItems.add(discoveryDetailItem);
        }
        return discoveryDetailItems;
    }

    public List<DiscoveryItem> getDiscoveryItems() {
        List<DiscoveryItem> discoveryItems = new ArrayList<>();
        // Reads the same three indices across IMAGES, TITLES and SUBJECTS, so items line up with
        // those built above.
        for (int i = 0; i < 3; i++) {
            DiscoveryItem discoveryItem = new DiscoveryItem();
            discoveryItem.imgResId = TestData.IMAGES[i];
            discoveryItem.title = TestData.TITLES[i];
            discoveryItem.describe = TestData.SUBJECTS[i];
            discoveryItems.add(discoveryItem);
        }
        return discoveryItems;
    }

}
