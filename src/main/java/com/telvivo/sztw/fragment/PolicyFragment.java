/*
 * Shows the fixed terms-and-policy text from a string resource in a single TextView. No data is
 * requested, so the screen is complete once initView has set the text.
 */
package com.telvivo.sztw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.sztw.R;

/**
 * 条款与政策: the terms text from the string resource policy_content.
 */
public class PolicyFragment extends BaseFragment {
    private static final String TAG = "PolicyFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The policy layout is inflated without attaching it and handed to the super call, whose
        // return value becomes the view.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_policy, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        // The text is set from the resource id, so it follows the device's language resources.
        TextView policy = (TextView) rootView.findViewById(R.id.tv_policy);
        policy.setText(R.string.policy_content);
    }

    /**
     * The terms are local text; nothing is requested.
     */
    @Override
    protected void loadData() {

    }
}
