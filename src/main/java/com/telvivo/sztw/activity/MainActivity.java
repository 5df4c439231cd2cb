/*
 * Shows one of three tab fragments under a shared toolbar, chosen by a row of radio buttons.
 * MainFragmentSwitcher builds each tab's fragment by position and records it in mTabs.
 * onCheckedChanged then uses that record to pass the selection on to a fragment that implements
 * Callbacks. Checking the first button at the end of onCreate runs the same path, so the home tab
 * is shown at start.
 */
package com.telvivo.sztw.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.DiscoverySingleFragment;
import com.telvivo.sztw.fragment.HomeFragment;
import com.telvivo.sztw.fragment.PersonalCenterFragment;
import com.telvivo.sztw.util.FragmentSwitcher;

/**
 * 主界面：首页、发现、个人中心三个标签
 */
public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * The third child of tabGroup, whose fragment brings its own toolbar.
     */
    private static final int TAB_PERSONAL_CENTER = 2;

    /**
     * Told when its tab is shown, for a tab fragment that implements it.
     */
    public interface Callbacks {
        void onTabSelected(int position, View view);
    }

    private RadioGroup mTabGroup;
    private MainFragmentSwitcher mSwitcher;

    /**
     * The tabs come from the switcher, not from this method.
     */
    @Override
    protected Fragment getFragment() {
        return null;
    }

    /**
     * Each tab writes its own title when it is shown.
     */
    @Override
    protected String getToolbarTitle() {
        return null;
    }

    /**
     * Positions follow the child order of tabGroup.
     */
    private class MainFragmentSwitcher extends FragmentSwitcher {
        /**
         * Holds the fragment last built for each position; a slot stays null until getItem has run
         * for it.
         */
        private Fragment[] mTabs = new Fragment[3];

        public MainFragmentSwitcher(FragmentManager fm, int containerId) {
            super(fm, containerId);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment and replaces the stored one, so mTabs always refers
            // to the latest instance the switcher was given.
            switch (position) {
                case 0:
                    mTabs[0] = new HomeFragment();
                    break;
                case 1:
                    mTabs[1] = new DiscoverySingleFragment();
                    break;
                // Position 2, the personal center, falls to this branch.
                default:
                    mTabs[2] = new PersonalCenterFragment();
                    break;
            }
            return mTabs[position];
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Cleared before super.onCreate so this activity sets activity_main itself instead of the
        // base layout.
        setContentView = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        // Created before the buttons get their listener, because checking the first button below
        // calls onCheckedChanged, which uses mSwitcher.
        mSwitcher = new MainFragmentSwitcher(getSupportFragmentManager(), R.id.fragmentContainer);
        mTabGroup = (RadioGroup) findViewById(R.id.tabGroup);
        for (int i = 0; i < mTabGroup.getChildCount(); i++) {
            ((RadioButton) mTabGroup.getChildAt(i)).setOnCheckedChangeListener(this);
        }
        ((RadioButton) mTabGroup.getChildAt(0)).setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button that loses the check reports too; only the new one switches.
        if (!isChecked) {
            return;
        }
        // A button's index among tabGroup's children is its tab position, e.g. the second button
        // gives 1 and shows the discovery fragment.
        int position = mTabGroup.indexOfChild(buttonView);
        mSwitcher.toggle(position);
        // The personal center brings its own toolbar.
        getToolbar().setVisibility(position == TAB_PERSONAL_CENTER ? View.GONE : View.VISIBLE);
        // The toolbar title is the button's own label.
        setToolBarTitle(buttonView.getText().toString());
        // Read after toggle, so the fragment toggle just obtained from getItem is the one
        // notified.
        Fragment shown = mSwitcher.mTabs[position];
        if (shown instanceof Callbacks) {
            ((Callbacks) shown).onTabSelected(position, buttonView);
        }
    }
}
