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
import com.telvivo.sztw.fragment.NonPaymentFragment;
import com.telvivo.sztw.fragment.PaidFragment;

/**
 * 我的订单：待支付 / 已支付 两个标签页
 */
public class MyOrderActivity extends BaseActivity2 implements RadioButton.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {
    private static final String TAG = "MyOrderActivity";
    /**
     * Must equal the number of radio buttons in tabGroup, since a child's index is its page index.
     * With two pages the pager's default offscreen limit keeps both alive, so both receive the
     * payment event.
     */
    private static final int ORDER_PAGE_COUNT = 2;

    private ViewPager mViewPager;
    private ViewGroup mTabGroup;

    /**
     * Null, so BaseActivity adds no fragment; the pages come from the ViewPager adapter.
     */
    @Override
    protected Fragment getFragment() {
        return null;
    }

    /**
     * Null leaves tv_title empty; the tab view in the toolbar takes its place.
     */
    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Uses its own layout; init2 must run before initView so the action bar exists when the
        // tab view is added.
        setContentView = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_2);
        init();
        init2();
        initView();
    }

    private void initView() {
        addTabNavToToolbar(R.layout.tab_my_order);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(this);

        mTabGroup = (ViewGroup) findViewById(R.id.tabGroup);
        for (int i = 0; i < mTabGroup.getChildCount(); i++) {
            ((RadioButton) mTabGroup.getChildAt(i)).setOnCheckedChangeListener(this);
        }
        // 默认显示待支付
        ((RadioButton) mTabGroup.getChildAt(0)).setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button moves the pager.
        if (isChecked) {
            mViewPager.setCurrentItem(mTabGroup.indexOfChild(buttonView));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Checks the tab of the page swiped to; a tab already checked is left as it is.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) mTabGroup.getChildAt(position)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page 0 lists the unpaid orders, page 1 the paid ones.
         */
        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new NonPaymentFragment() : new PaidFragment();
        }

        @Override
        public int getCount() {
            return ORDER_PAGE_COUNT;
        }
    }
}
