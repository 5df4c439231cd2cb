/*
 * Base for content fragments. It adds a shared frame with loading, no-data and no-network layers
 * over each subclass's own layout, and shows one layer at a time. onActivityCreated fixes the
 * setup order: getIntentData, initView, setListener, then loadData. The retry button and the
 * no-data layer both call loadData again. dataGetRequest and dataPostRequest check connectivity
 * and the token before sending. They then map the server's "key" to the caller's success or
 * failure callbacks. The class also holds snackbar, progress-dialog and soft-keyboard helpers that
 * need an attached activity.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.BaseActivity;
import com.telvivo.sztw.activity.LoginActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.communication.RequestCallBack2;
import com.telvivo.sztw.fragment.dialogfragment.LoadingDialogFragment;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "BaseFragment";

    /**
     * Set in onActivityCreated. getBaseActivity fills it lazily if it is used earlier.
     */
    protected BaseActivity activity;
    private ViewGroup loading_layout;
    private ViewGroup no_data_layout;
    private FrameLayout no_net_layout;
    private AnimationDrawable frameAnimation;
    private Button noNetWorkBtn;


    /**
     * Empty hook. Nothing in this class calls it.
     */
    protected void setOptionMenu(boolean newFex, int resId) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is true, so the frame is added into container and LayoutInflater returns
        // container itself. Subclasses pass their own inflated layout as container, so the layers
        // sit over their content.
        final View rootView = inflater.inflate(R.layout.fragment_base_frame_load, container, true);

        loading_layout = (ViewGroup) rootView.findViewById(R.id.loading_layout);

        no_data_layout = (ViewGroup) rootView.findViewById(R.id.no_data_layout);
        no_net_layout = (FrameLayout) rootView.findViewById(R.id.no_net_layout);
        // The no-network retry button. Its clicks, like those on the no-data layer, go to onClick
        // below.
        noNetWorkBtn = (Button) rootView.findViewById(R.id.btn);
        noNetWorkBtn.setOnClickListener(this);
        no_data_layout.setOnClickListener(this);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.loading);

        // Without a loading image, frameAnimation stays null. Both loading methods check for null
        // before using it.
        if (imageView != null) {
            frameAnimation = (AnimationDrawable) imageView.getDrawable();
        }

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must extend BaseActivity, or this cast throws ClassCastException.
        activity = ((BaseActivity) getActivity());

        // The order matters: views must be found in initView before setListener attaches to them,
        // and loadData may show layers that initView set up.
        getIntentData();
        initView(getView());
        setListener();
        loadData();
    }

    public BaseActivity getBaseActivity() {
        if (activity == null) {
            activity = ((BaseActivity) getActivity());
        }
        return activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    protected void getIntentData() {

    }

    /**
     * Called once from onActivityCreated with the root from onCreateView.
     */
    protected abstract void initView(View rootView);

    protected void setListener() {

    }

    /**
     * Called on first setup and again on every retry tap in onClick.
     */
    protected abstract void loadData();


    public void cancelRequest(Object tag) {
        Communications.cancelRequest(tag);
    }

    /**
     * Sends nothing when offline: it shows the no-network layer and a snackbar, and the callback
     * gets no call. If a token is required but params has an empty "token", it shows the login
     * snackbar, again with no callback. Callers must therefore put a token key in advance, and it
     * is then overwritten below. If params is null, both the check and the token insertion are
     * skipped.
     */
    public void dataGetRequest(boolean requestToken, Map<String, Object> params, final String url, final String tag, final RequestCallBack2 callback) {
        LogUtil.LogE(tag, "param:" + (params != null ? params.toString() : "null"));
        if (!OtherUtil.isOnline(getActivity())) {
            visibleNoNetWork();
            showSetNetworkSnackbar();
        } else if (requestToken && params != null && TextUtils.isEmpty((CharSequence) params.get("token"))) {
            showUnloginSnackbar();
        } else {
            // requestBefore runs only when a request really goes out. Each of the three outcomes
            // below calls requestAfter, so the two calls always pair.
            callback.requestBefore();
            if (params != null) {
                // Adds the stored token when the request requires one or when the user is logged
                // in. It replaces any value the caller put.
                if (requestToken || OtherUtil.hasLogin(getActivity())) {
                    params.put("token", OtherUtil.getToken(getActivity()));
                }
            }
            Communications.stringGetRequest(requestToken, params, url, tag, new RequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.LogE(tag, "onResponse=>" + JSONUtil.prettyPrintJsonString(1, response));
                    callback.requestAfter();
                    int key = JSONUtil.getInt(response, "key");
                    // Only key 1 counts as success. Any other key is passed to onFail with the
                    // server's "message".
                    if (key == 1) {
                        callback.onSuccess(response);
                    } else {
                        String msg = JSONUtil.getString(response, "message");
                        callback.onFail(key, msg);
                    }
                }

                @Override
                public void onErrorResponse(String errorInfo) {
                    LogUtil.LogE(tag, "onErrorResponse==>" + errorInfo);
                    OtherUtil.showToast(getActivity(), errorInfo);
                    callback.requestAfter();
                    // Transport errors reach onFail with the fixed code -100, after a toast of the
                    // same text.
                    callback.onFail(-100, errorInfo);
                }

                @Override
                public void onUnLogin() {
                    LogUtil.LogE(tag, "onUnLogin");
                    callback.requestAfter();
                    showUnloginSnackbar();
                }
            });
        }
    }

    /**
     * Same checks, token handling and key mapping as dataGetRequest, sent as a POST through
     * stringPostRequest.
     */
    public void dataPostRequest(boolean requestToken, Map<String, Object> params, final String url, final String tag, final RequestCallBack2 callback) {
        LogUtil.LogE(tag, "param:" + (params != null ? params.toString() : "null"));
        if (!OtherUtil.isOnline(getActivity())) {
            visibleNoNetWork();
            showSetNetworkSnackbar();
        } else if (requestToken && params != null && TextUtils.isEmpty((CharSequence) params.get("token"))) {
            showUnloginSnackbar();
        } else {
            callback.requestBefore();
            if (params != null) {
                if (requestToken || OtherUtil.hasLogin(getActivity())) {
                    params.put("token", OtherUtil.getToken(getActivity()));
                }
            }
            Communications.stringPostRequest(requestToken, params, url, tag, new RequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.LogE(tag, "onResponse=>" + JSONUtil.prettyPrintJsonString(1, response));
                    callback.requestAfter();
                    int key = JSONUtil.getInt(response, "key");
                    if (key == 1) {
                        callback.onSuccess(response);
                    } else {
                        String msg = JSONUtil.getString(response, "message");
                        callback.onFail(key, msg);
                    }
                }

                @Override
                public void onErrorResponse(String errorInfo) {
                    LogUtil.LogE(tag, "onErrorResponse==>" + errorInfo);
                    OtherUtil.showToast(getActivity(), errorInfo);
                    callback.requestAfter();
                    callback.onFail(-100, errorInfo);
                }

                @Override
                public void onUnLogin() {
                    LogUtil.LogE(tag, "onUnLogin");
                    callback.requestAfter();
                    showUnloginSnackbar();
                }
            });
        }
    }


    /**
     * Hides the other two layers first. The isShown check keeps a visible loading layer from
     * restarting its animation.
     */
    public void visibleLoading() {
        inVisibleNoData();
        inVisibleNoNetWork();
        if (!loading_layout.isShown()) {
            LogUtil.LogE(TAG, "visibleLoading");
            loading_layout.setVisibility(View.VISIBLE);
            if (frameAnimation != null) {
                frameAnimation.start();
            }
        }
    }

    /**
     * Hides the layer even if it was never shown, so callers may call this freely after any
     * answer.
     */
    public void inVisibleLoading() {
        LogUtil.LogE(TAG, "inVisibleLoading");
        if (frameAnimation != null && frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
        loading_layout.setVisibility(View.GONE);
    }

    /**
     * Hides loading and no-network first, so at most one of the three layers remains.
     */
    public void visibleNoData() {
        inVisibleLoading();
        inVisibleNoNetWork();
        if (!no_data_layout.isShown()) {
            no_data_layout.setVisibility(View.VISIBLE);
        }
    }

    public void visibleNoNetWork() {
        inVisibleLoading();
        inVisibleNoData();
        no_net_layout.setVisibility(View.VISIBLE);
    }

    public void inVisibleNoNetWork() {
        no_net_layout.setVisibility(View.GONE);
    }

    public void inVisibleNoData() {
        no_data_layout.setVisibility(View.GONE);
    }


    /**
     * Each call adds a new dialog under the fixed tag "loading". It does nothing when the fragment
     * has no activity.
     */
    public void showProgress(String requestTag) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LoadingDialogFragment loading = LoadingDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.layout.loading, requestTag);
            loading.show(activity.getSupportFragmentManager(), "loading");
        }
    }

    /**
     * Finds the dialog by the same "loading" tag. It does nothing if none is shown or the fragment
     * has no activity.
     */
    public void dismissProgress() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LoadingDialogFragment loading = (LoadingDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("loading");
            if (loading != null) {
                loading.dismiss();
            }
        }

    }


    /**
     * Empty hook. Nothing in this class calls it, and retries go to loadData.
     */
    protected void reLoadData() {

    }

    @Override
    public void onClick(View v) {
        LogUtil.LogE(TAG, "************************");
        // Both retry views show the loading layer and run loadData again. Subclasses that override
        // onClick must call super to keep this.
        switch (v.getId()) {
            case R.id.btn:
            case R.id.no_data_layout:
                visibleLoading();
                loadData();
                break;
        }
    }

    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles: if the keyboard is already shown, this call may hide it
        // instead.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showSoftKeyboard2(View focusedView) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.showSoftInput(focusedView, InputMethodManager.SHOW_FORCED);
    }

    public void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            // Hides the keyboard only through the focused view's window token. With no focused
            // view, nothing happens.
            if (getActivity().getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public void showUnloginSnackbar() {
        // A fragment that has left its screen (an answer that came after) has nowhere to show it.
        if (!isAdded()) {
            return;
        }
        // Anchors the snackbar to the first child of the activity's content view.
        Snackbar mSnackbar = Snackbar.make(((ViewGroup) getActivity().getWindow().getDecorView().getRootView()
                .findViewById(android.R.id.content)).getChildAt(0), "未登录，请先登录", Snackbar.LENGTH_SHORT)
                .setAction("去登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                });
        mSnackbar.getView().setBackgroundColor(getResources().getColor(R.color.app_color_foreground));
        // Overrides the LENGTH_SHORT passed to make.
        mSnackbar.setDuration(Snackbar.LENGTH_LONG);
        mSnackbar.show();
    }

    /**
     * LENGTH_INDEFINITE below keeps this snackbar until it is dismissed or replaced. Its action
     * opens the settings screen.
     */
    public void showSetNetworkSnackbar() {
        Snackbar mSnackbar = Snackbar.make(((ViewGroup) getActivity().getWindow().getDecorView().getRootView()
                .findViewById(android.R.id.content)).getChildAt(0), "当前无网络", Snackbar.LENGTH_SHORT)
                .setAction("去设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setNetwork();
                    }
                });
        mSnackbar.getView().setBackgroundColor(getResources().getColor(R.color.app_color_foreground));
        mSnackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        mSnackbar.show();
    }

    public void setNetwork() {
        Intent intent;
        // Above API level 10, the generic settings action is used. Older devices get an explicit
        // settings component with a VIEW action instead.
        if (Build.VERSION.SDK_INT > 10) {
            intent = new Intent(
                    android.provider.Settings.ACTION_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        startActivity(intent);
    }

}
