/*
 * Hosts SettingsFragment titled with the action_settings string; a positive confirmation clears
 * the fragment's cache.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.SettingsFragment;

public class SettingsActivity extends BaseActivity2 {

    private static final String TAG = "SettingsActivity";

    @Override
    protected Fragment getFragment() {
        return new SettingsFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.action_settings);
    }

    public void doPositiveClick() {
        // The first fragment in the manager is cast to SettingsFragment before clearCache is
        // called, while doNegativeClick does nothing.
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().getFragments().get(0);
        fragment.clearCache();
    }

    public void doNegativeClick() {
    }
}
