package com.telvivo.sztw.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

/**
 * 在一个容器中切换若干个 Fragment（如标签页）：每个位置的 Fragment 只创建一次，
 * 切换时显示目标、隐藏其余，不重建。
 */
public abstract class FragmentSwitcher {
    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

    public FragmentSwitcher(FragmentManager fm, int containerId) {
        mFragmentManager = fm;
        mContainerId = containerId;
    }

    /**
     * @return 位置 position 的 Fragment；为 null 时 toggle 不做任何事
     */
    public abstract Fragment getItem(int position);

    /**
     * 显示 position 的 Fragment：第一次时通过 getItem 创建并加入容器（重建后的 Activity
     * 先按 tag 找回原来的），其余由本对象管理的 Fragment 隐藏
     */
    public void toggle(int position) {
        String tag = makeTag(position);
        Fragment target = mFragments.get(position);
        if (target == null) {
            target = mFragmentManager.findFragmentByTag(tag);
        }
        boolean isNew = false;
        if (target == null) {
            target = getItem(position);
            if (target == null) {
                return;
            }
            isNew = true;
        }
        mFragments.put(position, target);

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.valueAt(i);
            if (fragment != target) {
                ft.hide(fragment);
            }
        }
        // Fragments restored by the manager after recreation that this switcher has not toggled
        // yet are found by their tag prefix.
        String prefix = makeTagPrefix();
        for (Fragment fragment : mFragmentManager.getFragments()) {
            if (fragment != null && fragment != target && fragment.getTag() != null
                    && fragment.getTag().startsWith(prefix)) {
                ft.hide(fragment);
            }
        }
        if (isNew) {
            ft.add(mContainerId, target, tag);
        } else {
            ft.show(target);
        }
        ft.commit();
    }

    private String makeTagPrefix() {
        return "FragmentSwitcher:" + mContainerId + ":";
    }

    private String makeTag(int position) {
        return makeTagPrefix() + position;
    }
}
