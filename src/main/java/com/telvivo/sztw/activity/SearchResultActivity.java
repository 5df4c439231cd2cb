/*
 * Shows results for a query passed in the launching intent. It picks the post-results fragment
 * when SEARCH_TYPE names the post search and the goods-results fragment otherwise, and the home
 * button closes the screen.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.telvivo.sztw.fragment.SearchGoodResultFragment;
import com.telvivo.sztw.fragment.SearchPostResultFragment;
import com.telvivo.sztw.util.AppTypeUtil;

public class SearchResultActivity extends BaseActivity2 implements View.OnClickListener {

    public String searchType;

    public String param = "";

    private ActionBar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so searchType and param are already set if
        // base-class setup calls getFragment.
        getIntentData();
        super.onCreate(savedInstanceState);
        initView();
    }

    protected void getIntentData() {
        Intent intent = getIntent();
        param = intent.getStringExtra("param");
        searchType = intent.getStringExtra("SEARCH_TYPE");
    }

    private void initView() {}

    private TextView mTitle;

    @Override
    protected Fragment getFragment() {
        // SEARCH_TYPE must be supplied, because equals is called on searchType. Any value other
        // than SEARCH_POST selects goods results.
        if (searchType.equals(AppTypeUtil.SEARCH_TYPE.SEARCH_POST.toString())) {
            return new SearchPostResultFragment();
        } else {
            return new SearchGoodResultFragment();
        }
    }

    @Override
    protected String getToolbarTitle() {
        return "搜索结果";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }
}
