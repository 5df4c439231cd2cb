/*
 * Shows a circle's introduction. newInstance stores a header in the arguments bundle, onCreate
 * reads it back into mHeader, and initView binds its image, name, member count, post count and
 * intro text to views. The inflated layout is passed to the base class's onCreateView in place of
 * the container. With no header, every bound value falls back to an empty string.
 */
package com.telvivo.sztw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.model.CircleDetailHeader;

public class CircleIntroFragment extends BaseFragment {
    private static final String TAG = "CircleIntroFragment";
    /**
     * newInstance and onCreate both use this key, so changing it in only one place leaves mHeader
     * null.
     */
    private static final String KEY_HEADER = "header1";
    private CircleDetailHeader mHeader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key yields null here, which initView handles through its empty-string
            // fallbacks.
            mHeader = (CircleDetailHeader) bundle.getSerializable(KEY_HEADER);
        }

    }

    /**
     * The header travels in the arguments bundle, so it is restored with the fragment when the
     * system recreates it.
     */
    public static CircleIntroFragment newInstance(CircleDetailHeader header) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_HEADER, header);
        CircleIntroFragment fragment = new CircleIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_intro, container, false);
        return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.civ_head_portrait);
        Communications.setNetImage(mHeader != null ? mHeader.getIntro_img() : "", imageView, 1);

        TextView tv_name = (TextView) view.findViewById(R.id.name);
        tv_name.setText(mHeader != null ? mHeader.getName() : "");

        TextView tv_circle_number = (TextView) view.findViewById(R.id.tv_circle_number);
        // The count fills the circle_number format string; with no header the placeholder becomes
        // an empty string.
        tv_circle_number.setText(getString(R.string.circle_number, mHeader != null ? mHeader.getUser_n() : ""));

        TextView tv_circle_card_count = (TextView) view.findViewById(R.id.tv_circle_card_count);
        tv_circle_card_count.setText(getString(R.string.card_number, mHeader != null ? mHeader.getPost_n() : ""));

        TextView tv_subject = (TextView) view.findViewById(R.id.tv_subject);
        tv_subject.setText(mHeader != null ? mHeader.getIntro_content() : "");
    }

    @Override
    protected void loadData() {

    }
}
