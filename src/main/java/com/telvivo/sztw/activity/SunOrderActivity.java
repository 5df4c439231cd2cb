/*
 * Hosts SunOrderFragment and takes the title text from the name_sunOrder intent extra, since
 * getToolbarTitle supplies an empty string.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.SunOrderFragment;

public class SunOrderActivity extends BaseActivity2 {

    public static final String SUNORDER_NAME = "name_sunOrder";
    private static final String TAG = "SunOrderActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is set after super.onCreate so that tv_title can be found. A missing extra
        // gives null, which TextView shows as empty text.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String titleStr = intent.getStringExtra(SUNORDER_NAME);
        TextView title = (TextView)findViewById(R.id.tv_title);
        title.setText(titleStr);
    }

    @Override
    protected Fragment getFragment() {
        return new SunOrderFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }
}
