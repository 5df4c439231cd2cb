/*
 * Shows the circles created by another user, whose id comes in through the arguments bundle, as a
 * list fetched page by page. initView installs an empty CircleMyAdapter. Each loadData call sends
 * a GET with a page number and a timestamp. Its callback parses the reply into Circle2 and appends
 * the items, or shows the no-data or no-network view. mPageNum and mCircle2 carry state from one
 * loadData call to the next: page one uses the current time, and later pages reuse the time from
 * the last reply.
 */
package com.telvivo.sztw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.CircleMyAdapter;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.Circle2;
import com.telvivo.sztw.model.CircleItem;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 他人创建的圈子
 */
public class CircleCreatedOthersFragment extends BaseFragment {
    private static final String TAG = "CircleCreatedOthersFragment";
    /**
     * Argument key that newInstance writes and onCreate reads.
     */
    private static final String KEY_USER_ID = "user_id";
    private RecyclerView mRecyclerView;
    private LSwipeRefreshLayout mRefreshLayout;
    /**
     * Last parsed reply; later calls read its time and total page count.
     */
    private Circle2 mCircle2;
    /**
     * Next page to request, starting at 1; it advances on every loadData call, whether or not the
     * request succeeds.
     */
    private int mPageNum = 1;
    private int mUserId;
    private boolean mRefreshData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (null != arguments) {
            // A missing key yields -1, and with no arguments at all mUserId stays 0; either value
            // is still formatted into the URL.
            mUserId = arguments.getInt(KEY_USER_ID, -1);
        }
    }

    /**
     * Stores the id in the arguments bundle so that it is restored when Android recreates the
     * fragment.
     */
    public static CircleCreatedOthersFragment newInstance(int userId){
        Bundle args = new Bundle();
        args.putInt(KEY_USER_ID, userId);
        CircleCreatedOthersFragment fragment = new CircleCreatedOthersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recyclerview, container, false);
        return super.onCreateView(inflater,rootView,savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty so the callback can cast getAdapter() to BaseAdapter and append each page
        // to it.
        mRecyclerView.setAdapter(new CircleMyAdapter(getActivity(), new ArrayList<CircleItem>()));
    }

    @Override
    protected void loadData() {
        long time;
        // Post-increment sends the current page and then advances it: with mPageNum at 1, page 1
        // is requested and the field becomes 2.
        final int pageNum = mPageNum++;
        // The first page, or a call with no earlier reply, uses the current time in seconds; later
        // pages reuse the time from the previous reply.
        if (pageNum == 1 || mCircle2 == null) {
            time = OtherUtil.getTimeSecs();
        } else {
            time = mCircle2.getTime();
        }
        final String token = OtherUtil.getToken(getActivity());
        final boolean hasLogin = OtherUtil.hasLogin(getActivity());
        String circleListUrl = String.format("https://api.example:8989/people/%1$d/circles", mUserId);
        // Passes the login flag and its negation, and the token only when logged in; the trailing
        // name/value pairs send pageNum and time as strings.
        Communications.stringRequestGet(hasLogin, !hasLogin, (hasLogin) ? token : null, circleListUrl, TAG,
                new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        LogUtil.LogE(TAG, "response---->" + jsonObject.toString());
                        // A key of 1 counts as success; any other value shows the no-data view
                        // instead.
                        if (JSONUtil.getInt(jsonObject, "key") == 1) {
                            mCircle2 = JSONUtil.getGson().fromJson(jsonObject.toString(), Circle2.class);
                            List<CircleItem> list = mCircle2.getList();
                            BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
                            // On a refresh the old items are cleared first; otherwise the new page
                            // is appended after them.
                            if (mRefreshData) {
                                adapter.removeAllData();
                            }
                            adapter.addData(BaseAdapter.AddType.LASE, list);
                            inVisibleLoading();
                        } else {
                            visibleNoData();
                        }
                        // fragment_recyclerview has no swipe layout, so there is none to stop.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                            mRefreshLayout.setLoading(false);
                        }
                    }

                    @Override
                    public void onErrorResponse(String strError) {
                        LogUtil.LogE(TAG, "onErrorResponse---->" + strError);
                        visibleNoNetWork();
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                            mRefreshLayout.setLoading(false);
                        }
                    }

                    @Override
                    public void onUnLogin() {
                        LogUtil.LogE(TAG, "onUnLogin---->");
                        inVisibleLoading();
                    }
                }, "pageNum", pageNum + "", "time", time + "");
        // Runs as soon as the request is sent, before its reply arrives, so it reads mCircle2 from
        // the previous reply. For example, after page 2 is requested mPageNum is 3; if
        // allPageNumber is 3, then 3 >= 3 and loading more is turned off.
        if (mRefreshLayout != null && mCircle2 != null) {
            int allPageNumber = mCircle2.getAllPageNumber();
            if (mPageNum >= allPageNumber) {
                LogUtil.LogE(TAG, "stop load more");
                mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
            } else {
                mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
            }
        }
    }
}
