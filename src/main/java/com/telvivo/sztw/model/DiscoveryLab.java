/*
 * Shared list of DiscoveryItem objects filled from built-in test arrays; getInstance returns the
 * one instance, addTestData fills it, and getDiscoveryItems and getSize read it. The list stays
 * empty until addTestData is called.
 */
package com.telvivo.sztw.model;

import com.telvivo.sztw.R;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryLab {
    private static final String TAG = "DiscoveryLab";

    private static DiscoveryLab sDiscoveryLab;

    /**
     * addTestData reads only the first three of these resource ids.
     */
    private static int[] TEST_MALL_IMAGES = new int[]{
            R.drawable.pic3,
            R.drawable.pic2,
            R.drawable.pic1,
            R.drawable.pic2,
            R.drawable.pic1,
                R.drawable.pic2,
            R.mipmap.img_good_def
    };

    private String[] TEST_TITLES = new String[]{"手动释放释放内存说的都是",
            "炎热流浪女女老师",
            "科比没明白你到底得到"};
    private String[] TEST_DESCRIBES = new String[]{"就是的事都办不成内存卡现在来看看说的什么啊啥啥时候上电脑课的生日快乐快课没事的坚持就是看到成绩肯定是",
            "啊啥啥时候上电脑课的生日快乐快课没事的坚持就是看到成绩肯定是适当的时候没电视看你还没来考试麻烦你们了吗",
            "科比没明白你到底得到的时候的市民卡卡v累了就考虑看见儿女从零开始陈柯柯柯文萨达，都是的发生都发生的发的什么v看v吗程度上厕所的次数的车"
    };

    private List<DiscoveryItem> mDiscoveryItems;

    public DiscoveryLab() {
        mDiscoveryItems = new ArrayList<>();
    }

    public static DiscoveryLab getInstance() {
        if (sDiscoveryLab == null) {
            sDiscoveryLab = new DiscoveryLab();
        }
        return sDiscoveryLab;
    }

    // 添加测试数据
    public void addTestData() {
        // Fills only an empty list, so repeated calls do not duplicate items: the first call
        // leaves 3 items, and a second call still leaves 3.
        if (mDiscoveryItems.size() <= 0) {
            // The loop bound 3 equals the length of TEST_TITLES and TEST_DESCRIBES, so index i
            // stays in range for all three arrays.
            for (int i = 0; i < 3; i++) {
                DiscoveryItem item = new DiscoveryItem();
                item.imgResId = TEST_MALL_IMAGES[i];
                item.title = TEST_TITLES[i];
                item.describe = TEST_DESCRIBES[i];
                mDiscoveryItems.add(item);
            }
        }

    }

    public List<DiscoveryItem> getDiscoveryItems() {
        return mDiscoveryItems;
    }

    public int getSize() {
        return mDiscoveryItems.size();
    }
}
