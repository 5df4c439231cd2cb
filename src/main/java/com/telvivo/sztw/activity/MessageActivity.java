/*
 * Shows three message lists as ViewPager pages, with a radio button tab row placed in the toolbar.
 * Checking a button moves the pager to the page of the same index, and swiping to a page checks
 * that page's button. Each direction calls the other, but both end once the pager and the tab row
 * agree.
 */
package com.telvivo.sztw.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.MessageMyCommentFragment;
import com.telvivo.sztw.fragment.MessageMyPostCardFragment;
import com.telvivo.sztw.fragment.MessageMyReplyFragment;

/**
 * 我的消息：我的发帖、我的评论、回复我的三个标签页
 */
public class MessageActivity extends BaseActivity2 implements RadioButton.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {
    /**
     * Not used in the code shown here.
     */
    private static final String TAG = "MessageActivity";
    /**
     * Must equal the number of radio buttons in tabGroup of tab_message.
     */
    private static final int MESSAGE_PAGE_COUNT = 3;

    /**
     * Its pages come from MessagePagerAdapter, and their fragments are kept by the support
     * FragmentManager.
     */
    private ViewPager mViewPager;
    /**
     * Found only after tab_message has been added to the toolbar, since tabGroup is part of that
     * layout.
     */
    private ViewGroup mTabGroup;

    /**
     * Null, the pages come from the ViewPager adapter.
     */
    @Override
    protected Fragment getFragment() {
        return null;
    }

    /**
     * Null, the tab view in the toolbar takes the place of the title.
     */
    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Cleared so this activity sets activity_fragment_2 itself; init and init2 then run before
        // initView.
        setContentView = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_2);
        init();
        init2();
        initView();
    }

    private void initView() {
        // Must come first: tabGroup is looked up below and belongs to this tab layout.
        addTabNavToToolbar(R.layout.tab_message);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter and listener are set before the first button is checked, so that check can
        // already move the pager.
        mViewPager.setAdapter(new MessagePagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(this);

        mTabGroup = (ViewGroup) findViewById(R.id.tabGroup);
        for (int i = 0; i < mTabGroup.getChildCount(); i++) {
            ((RadioButton) mTabGroup.getChildAt(i)).setOnCheckedChangeListener(this);
        }
        ((RadioButton) mTabGroup.getChildAt(0)).setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The pager follows the button's index among its siblings, e.g. the third button shows
            // page 2.
            mViewPager.setCurrentItem(mTabGroup.indexOfChild(buttonView));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * RadioButton.toggle only checks an unchecked button. Re-selecting the current tab therefore
     * does nothing, and a new tab sets the pager to the page it is already on.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) mTabGroup.getChildAt(position)).toggle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * FragmentPagerAdapter asks getItem only for a page it has no fragment for yet, so each page's
     * fragment is built once per FragmentManager.
     */
    private class MessagePagerAdapter extends FragmentPagerAdapter {

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page 0 my posts (type 1), page 1 my comments (type 2), page 2 replies to me (type 3).
         */
        @Override
        public Fragment getItem(int position) {
            // Positions past 1 all map to the replies page.
            switch (position) {
                case 0:
                    return new MessageMyPostCardFragment();
                case 1:
                    return new MessageMyCommentFragment();
                default:
                    return new MessageMyReplyFragment();
            }
        }

        @Override
        public int getCount() {
            // Fixes the page count at three, matching the three cases above.
            return MESSAGE_PAGE_COUNT;
        }
    }
}
