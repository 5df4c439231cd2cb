/*
 * Shows two order lists in a ViewPager and mirrors the current page in radio buttons placed in the
 * host activity's action bar. A checked button moves the pager to the page of the same index. A
 * selected page checks the button of that index, so each control keeps the other in step.
 */
package com.telvivo.sztw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telvivo.sztw.R;

/**
 * 晒单纪录: two tabs in the toolbar, 未晒单 (OrderNonSunedFragment) and 已晒单 (OrderSunedFragment),
 * kept in step with a ViewPager.
 */
public class SunOrderRecordFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "SunOrderRecordFragment";

    /**
     * Must equal the number of radio buttons in tabGroup, since a child's index is its page index.
     */
    private static final int PAGE_COUNT = 2;

    private ViewPager viewPager;
    /**
     * Stays null when the activity has no action bar, so no tabs are shown; onPageSelected checks
     * for that.
     */
    private RadioGroup mTabGroup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sun_order_record, container, false);
        // The inflated layout is passed to the base class as its container, and whatever that
        // returns becomes this fragment's view.
        return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        viewPager.setAdapter(new SunOrderRecordPageAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(this);

        ActionBar toolbar = getBaseActivity().getSupportActionBar();
        if (toolbar != null) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.toolbar_sun_order_record, null, false);
            toolbar.setCustomView(view, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
            // This replaces all display options with custom-view only, which hides the title; the
            // next line repeats the custom flag and the one after turns the up arrow back on.
            toolbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            toolbar.setDisplayShowCustomEnabled(true);
            toolbar.setDisplayHomeAsUpEnabled(true);

            mTabGroup = (RadioGroup) view.findViewById(R.id.tabGroup);
            // The listener is set before the first button is checked below, so that check already
            // fires onCheckedChanged and shows page 0; viewPager must be set up before this point.
            mTabGroup.setOnCheckedChangeListener(this);
            ((RadioButton) mTabGroup.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * Each page loads its own list.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button's position among the group's children is the page index, e.g. the
        // second button gives page 1.
        viewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checking the button fires onCheckedChanged, which asks for the page already shown, so
        // the exchange between the two listeners ends there.
        if (mTabGroup != null) {
            ((RadioButton) mTabGroup.getChildAt(position)).setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class SunOrderRecordPageAdapter extends FragmentPagerAdapter {

        public SunOrderRecordPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the 未晒单 list and any other position the 已晒单 list; the pager only asks
            // for positions below PAGE_COUNT.
            return position == 0 ? new OrderNonSunedFragment() : new OrderSunedFragment();
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
