/*
 * Search input screen in which a custom action bar view holds a SearchEditText, with a hint that
 * depends on whether posts or goods are searched. Pressing the keyboard's search action hands the
 * typed text to the first fragment in the fragment manager, a SearchableFragment, or shows a
 * prompt when the text is empty. The home button closes the screen with a quick fade-out.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.SearchableFragment;
import com.telvivo.sztw.util.AppTypeUtil;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.SearchEditText;

public class SearchableActivity extends BaseActivity2 implements View.OnClickListener {

    private static final String TAG = "SearchableActivity";

    /** 搜索类型, 从哪里来的搜索，是搜索商品还是搜索帖子 */
    public String searchType;

    /** 搜索编辑框 */
    public SearchEditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // searchType is read before super.onCreate so it is set before any base setup calls
        // getFragment, and initActionBar reads it afterwards to choose the hint.
        getIntentData();
        super.onCreate(savedInstanceState);
        initActionBar();
    }

    protected void initActionBar() {
        // Without a support action bar nothing here is set up, and searchEdit stays null.
        final ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            View view = getLayoutInflater().inflate(R.layout.toolbar_search, null, false);
            toolbar.setCustomView(view,
                    new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            // Setting display options to DISPLAY_SHOW_CUSTOM alone clears the other flags, so
            // home-as-up is turned back on afterwards; that lets onOptionsItemSelected receive
            // android.R.id.home.
            toolbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            toolbar.setDisplayShowCustomEnabled(true);
            toolbar.setDisplayHomeAsUpEnabled(true);

            searchEdit = (SearchEditText) view.findViewById(R.id.searchEdit);
            if (searchType.equals(AppTypeUtil.SEARCH_TYPE.SEARCH_POST.toString())) {
                searchEdit.setTextHint("搜索帖子");
            } else {
                searchEdit.setTextHint("搜索商品");
            }
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action is consumed, and other editor actions return false so
                    // default handling still runs. When no fragment is attached yet, the action is
                    // consumed without searching.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        showSoftKeyboard();
                        if (getSupportFragmentManager().getFragments().size() == 0) {
                            return true;
                        }
                        // The first fragment is taken to be the SearchableFragment from
                        // getFragment. The key is the edit box's current text, and a key that
                        // Utils.isEmpty accepts shows a prompt instead of searching.
                        SearchableFragment froament =  (SearchableFragment) (getSupportFragmentManager().getFragments().get(0));
                        String key = searchEdit.getText().toString();
                        if(Utils.isEmpty(key)){
                            showTost("请输入搜索关键词", Toast.LENGTH_SHORT);
                        } else {
                            froament.search(key);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    protected void getIntentData() {
        Intent intent = getIntent();
        searchType = intent.getStringExtra("SEARCH_TYPE");
    }

    @Override
    protected Fragment getFragment() {
        // Both branches create the same fragment type, so the search type only changes the hint.
        if (searchType.equals(AppTypeUtil.SEARCH_TYPE.SEARCH_POST.toString())) {
            return new SearchableFragment();
        } else {
            return new SearchableFragment();
        }
    }

    @Override
    protected String getToolbarTitle() {
        return "";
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
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out_quick);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
