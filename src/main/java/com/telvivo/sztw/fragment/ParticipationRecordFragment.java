/*
 * Hosts three participation-record pages in a ViewPager and a matching radio-button tab bar placed
 * in the action bar as a custom view. Checking a tab moves the pager to that tab's index, and
 * selecting a page checks the radio button at the same index, so the two stay in step.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.communication.Communications;

/**
 * 参与记录
 *
 */
public class ParticipationRecordFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private RadioGroup mTabGroup;
    /**
     * Must match the positions handled in getItem; only 0, 1 and 2 yield a fragment.
     */
    private static final int PAGE_COUNT = 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_viewpager, container, false);
        return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Page fragments are managed by the activity's support fragment manager, not this
        // fragment's child manager.
        viewPager.setAdapter(new ParticipationRecordPageAdapter(getActivity().getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);

        ActionBar toolbar = getBaseActivity().getSupportActionBar();
        // Without an action bar no tab bar is created and mTabGroup stays unset.
        if (toolbar != null) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.toolbar_join_record, null, false);
            toolbar.setCustomView(view, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
            toolbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            toolbar.setDisplayShowCustomEnabled(true);
            toolbar.setDisplayHomeAsUpEnabled(true);

            mTabGroup = (RadioGroup) view.findViewById(R.id.tabGroup);
            // The listener is attached before the first button is checked, so that check also
            // moves the pager to page 0.
            mTabGroup.setOnCheckedChangeListener(this);
            ((RadioButton) mTabGroup.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * Nothing is fetched here; each page fragment is created by the adapter.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The tab index is the checked button's position among the group's children; for example,
        // the second button shows OngoingFragment.
        viewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Checking the button runs onCheckedChanged, which sets the pager to the page already
     * selected.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) mTabGroup.getChildAt(position)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class ParticipationRecordPageAdapter extends FragmentPagerAdapter {

        public ParticipationRecordPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is GainRecordFragment, 1 is OngoingFragment and 2 is AnnouncedFragment;
            // other positions return null.
            Fragment fragment = null;
            if (position == 0) {
                fragment = new GainRecordFragment();
            } else if (position == 1) {
                fragment = new OngoingFragment();
            } else if (position == 2) {
                fragment = new AnnouncedFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the no_action menu; this callback runs because onCreateView calls
        // setHasOptionsMenu(true).
        inflater.inflate(R.menu.no_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onDestroy() {
        // Cancels requests tagged with this class's simple name before the base teardown.
        Communications.cancelRequest(getClass().getSimpleName());
        super.onDestroy();
    }
}
