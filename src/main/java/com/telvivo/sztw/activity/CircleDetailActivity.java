/*
 * Shows two pages of posts for one circle, an all-posts list and an essence list, in a ViewPager
 * whose tabs are radio buttons. It skips the base single-fragment setup, sets its own layout, then
 * runs init, init2 and initView in that order. Checking a tab moves the pager, and selecting a
 * page checks the matching tab, so the two stay in step. The circleId intent extra goes to both
 * pages and to the post screen opened from the menu.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.CardAllFragment;
import com.telvivo.sztw.fragment.CardEssenceFragment;
import com.telvivo.sztw.util.AppTypeUtil;

/**
 * 圈子详情
 */
public class CircleDetailActivity extends BaseActivity2 implements RadioButton.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {
    private static final String TAG = "CircleDetailActivity";
    /**
     * Must equal the number of radio buttons in tabGroup, because onPageSelected finds a tab by
     * page position.
     */
    private static final int CIRCLE_PAGE_COUNT = 2;

    private ViewPager mViewPager;
    private ViewGroup mTabGroup;

    @Override
    protected Fragment getFragment() {
        // Null makes init add nothing, because the pager supplies the content instead.
        return null;
    }

    @Override
    protected String getToolbarTitle() {
        // init passes this to tv_title, which leaves the title text empty.
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Cleared before super.onCreate so that neither base class inflates activity_fragment or
        // runs init and init2 on it.
        setContentView = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_2);
        init();
        init2();
        initView();
    }

    private void initView() {
        // Needs the support action bar that init and init2 set up, which is why initView runs
        // last.
        addTabNavToToolbar(R.layout.tab_circle_detail);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(new CirclePagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(this);

        mTabGroup = (ViewGroup) findViewById(R.id.tabGroup);
        // Each child of tabGroup is cast to RadioButton, so the group must hold only radio
        // buttons.
        for (int i = 0; i < mTabGroup.getChildCount(); i++) {
            RadioButton tagButton = (RadioButton) mTabGroup.getChildAt(i);
            tagButton.setOnCheckedChangeListener(this);
        }
        // 指定显示第一标签
        RadioButton firstButton = (RadioButton) mTabGroup.getChildAt(0);
        // Checking the first button fires onCheckedChanged, which sets the pager to page 0.
        firstButton.setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecks are ignored. The checked button's index becomes the page number, so tab order
        // must match page order.
        if (isChecked) {
            int checkedPos = mTabGroup.indexOfChild(buttonView);
            mViewPager.setCurrentItem(checkedPos);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Swiping checks the tab at the new position. RadioButton.toggle leaves an already checked
     * button checked, so a page change started by a tab click does not undo that click.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) mTabGroup.getChildAt(position)).toggle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * FragmentPagerAdapter keeps its pages in the fragment manager, so getItem is called only when
     * no fragment exists yet for that position.
     */
    private class CirclePagerAdapter extends FragmentPagerAdapter {

        public CirclePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The circle id is -1 when the launching intent lacks the extra.
            int circleId = -1;
            Intent intent = getIntent();
            if (intent != null) {
                circleId = intent.getIntExtra("circleId", -1);
            }
            // Position 0 is the all-posts page; any other position gives the essence page.
            return position == 0
                    ? CardAllFragment.newInstance(circleId)
                    : CardEssenceFragment.newInstance(circleId);
        }

        @Override
        public int getCount() {
            return CIRCLE_PAGE_COUNT;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.circle_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int circleId = -1;
        // The post screen gets the same circleId this activity received, or -1 if it was absent.
        if (item.getItemId() == R.id.action_post_card) {
            Intent i = getIntent();
            if (i != null) circleId = i.getIntExtra("circleId", -1);
            Intent intent = new Intent(this, CardPostActivity.class);
            intent.putExtra("circleId", circleId);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_go_search) {
            Intent intent = new Intent(this, SearchableActivity.class);
            // The search screen is told to search posts by passing the SEARCH_POST value as a
            // string.
            intent.putExtra("SEARCH_TYPE", AppTypeUtil.SEARCH_TYPE.SEARCH_POST.toString());
            startActivity(intent);
            // An enter animation of 0 means none; fade_in is applied as this activity's exit
            // animation.
            overridePendingTransition(0, R.anim.fade_in);
        }
        // Handled items still fall through to the base handler, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
