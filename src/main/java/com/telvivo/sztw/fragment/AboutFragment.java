/*
 * Shows the app's label and version name, both read from the PackageManager. initView keeps
 * references to the two TextViews and loadData fills them in, so loadData relies on initView
 * having run first.
 */
package com.telvivo.sztw.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.sztw.R;

/**
 * 关于我们: the app's name and version, read from the installed package.
 */
public class AboutFragment extends BaseFragment {
    /**
     * Log tag for this screen; nothing in the shown code reads it.
     */
    private static final String TAG = "AboutFragment";

    private TextView mAppName;
    private TextView mVersion;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the result is whatever
        // BaseFragment.onCreateView builds from this root.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_about, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        mAppName = (TextView) rootView.findViewById(R.id.tv_app_name);
        mVersion = (TextView) rootView.findViewById(R.id.tv_version);
    }

    @Override
    protected void loadData() {
        // The label comes from the ApplicationInfo and the version from a PackageInfo lookup, both
        // through the same PackageManager.
        PackageManager pm = getActivity().getPackageManager();
        ApplicationInfo appInfo = getActivity().getApplicationInfo();
        mAppName.setText(appInfo.loadLabel(pm));
        try {
            // Flags 0 asks for the basic package record only, which is enough for versionName.
            PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            // The manifest version name is prefixed with the word for version, so a versionName of
            // 1.2 is shown as "版本 1.2".
            mVersion.setText("版本 " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The running package is always installed; the version line stays empty otherwise.
            e.printStackTrace();
        }
    }
}
