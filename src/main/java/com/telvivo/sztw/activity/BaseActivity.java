/*
 * Base for screens that show one fragment under a toolbar. onCreate inflates activity_fragment and
 * calls init only while setContentView is true. Subclasses that need another layout clear the flag
 * before super.onCreate and call init themselves. init caches the loading and no-data overlays,
 * the loading animation and the title view, then adds the subclass's fragment unless the container
 * already holds one. The overlay helpers and the login snackbar use these cached views, so they
 * must not run before init.
 */
package com.telvivo.sztw.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.dialogfragment.LoadingDialogFragment;

/**
 * 用来作为Activity的父类
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    private FrameLayout loading_layout;
    /* no data layout*/
    private FrameLayout no_data_layout;

    private AnimationDrawable frameAnimation;
    private Toolbar mToolbar;
    private TextView title;

    /**
     * Subclasses set this to false before calling super.onCreate to skip the default layout and
     * init, then set their own layout and call init themselves.
     */
    protected boolean setContentView = true;

    /**
     * @return fragmentContainer由于每个子类中
     * 的fragmentContainer的id都是一样的，
     * 所以在子类中直接把本方法的返回值置为固定的即可
     */
    protected int getFragmentContainerId() {
        // init looks for an existing fragment under R.id.fragmentContainer itself, not under this
        // value, so an override must name the same container for a restored fragment to be reused.
        return R.id.fragmentContainer;
    }

    /**
     *
     * @return toolbar 中的title
     */
    protected abstract String getToolbarTitle();

    /**
     * 实例化fragment
     * @return 放入fragmentContainer的fragment，为null时不添加
     */
    protected abstract Fragment getFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (setContentView) {
            setContentView(R.layout.activity_fragment);
            init();
        }
    }

    /**
     * Requires the current layout to contain toolbar and tv_title. A missing loading image only
     * leaves frameAnimation null, which the loading helpers check for.
     */
    protected void init(){
        loading_layout = (FrameLayout) findViewById(R.id.loading_layout);
        no_data_layout = (FrameLayout) findViewById(R.id.no_data_layout);
        ImageView loadingImg = (ImageView) findViewById(R.id.loading);
        if(loadingImg != null) {
            // Expects the loading image's drawable to be an AnimationDrawable; VisiableLoading
            // starts it and inVisiableLoading stops it.
            frameAnimation = (AnimationDrawable) loadingImg.getDrawable();
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        title = (TextView) findViewById(R.id.tv_title);
        title.setText(getToolbarTitle());

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the earlier fragment, so a
        // new one is created only when the container is empty; a null from getFragment adds
        // nothing.
        Fragment content = fm.findFragmentById(R.id.fragmentContainer);
        if (content == null){
            content = getFragment();
            if (content != null) {
                fm.beginTransaction().add(getFragmentContainerId(), content).commit();
            }
        }
    }

    /**
     * 把一个标签页添加到toolbar
     * @param tabResId custom layout
     */
    public void addTabNavToToolbar(int tabResId){
        // The view is inflated with no parent, so it takes the Toolbar.LayoutParams built below,
        // which centre it.
        View tabView = getLayoutInflater().inflate(tabResId, null);
        ActionBar toolbar = getSupportActionBar();
        if(toolbar != null){
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                    Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            toolbar.setCustomView(tabView, layoutParams);
            // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears every other display flag,
            // such as showing the title, so home-as-up has to be enabled again two lines later.
            toolbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            toolbar.setDisplayShowCustomEnabled(true);
            toolbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 设置标题用的
     * @param titleString title context
     */
    public void setToolBarTitle(String titleString) {
        // The view is looked up lazily, so the title can be set even before init has cached it.
        if(title == null) title = (TextView) findViewById(R.id.tv_title);
        title.setText(titleString);
    }


    /**
     * time goes straight to Toast.makeText, so pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void showTost(String msg, int time) {
        Toast.makeText(this, msg, time).show();
    }


    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so
        // calling this while the keyboard is open closes it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    public void hideSoftKeybord() {
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (m.isActive() && getCurrentFocus() != null) {
            m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    // loading
    public void VisiableLoading() {
        // The no-data overlay is hidden first, so showing loading replaces a no-data state.
        no_data_layout.setVisibility(View.GONE);
        loading_layout.setVisibility(View.VISIBLE);
        if (frameAnimation != null) frameAnimation.start();
    }

    // hide loading
    public void inVisiableLoading() {
        // This leaves no_data_layout as it is; VisiableNoData and inVisibleNoData call this method
        // first so that loading never stays visible beside them.
        if (frameAnimation != null && frameAnimation.isRunning()) frameAnimation.stop();
        loading_layout.setVisibility(View.GONE);
    }

    public void VisiableNoData() {
        inVisiableLoading();
        no_data_layout.setVisibility(View.VISIBLE);
    }

    public void inVisibleNoData() {
        inVisiableLoading();
        no_data_layout.setVisibility(View.GONE);
    }
    /**
     * The dialog is shown under the tag loading, which dismissProgerss looks up. requestTag is
     * handed to the dialog fragment's factory.
     */
    public void showProgress(String requestTag) {
        LoadingDialogFragment loading = LoadingDialogFragment.
                newInstance(AppCompatDialogFragment.STYLE_NO_TITLE,
                        R.layout.loading, requestTag);
        loading.show(getSupportFragmentManager(), "loading");
    }

    public void dismissProgerss() {
        LoadingDialogFragment laoding = (LoadingDialogFragment) getSupportFragmentManager().
                findFragmentByTag("loading");
        // Does nothing when no loading dialog is attached, so it can be called whether or not
        // showProgress ran.
        if (laoding != null) laoding.dismiss();
    }

    public void showLoginSnackbar(){
        hideSoftKeybord();
        // The snackbar is anchored to the cached title view, so init or setToolBarTitle must have
        // run. Its action opens LoginActivity.
        Snackbar.make(title, "未登录，请先登录", Snackbar.LENGTH_LONG).setAction("去登录",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                    }
                }
        ).show();
    }

    public Toolbar getToolbar(){
        return mToolbar;
    }
}
