/*
 * Shows a pull-to-refresh, paged list of circles in one of three modes: all circles filtered by a
 * type id, the user's own circles, or another person's circles. The mode and ids come from the
 * arguments bundle built by newInstance. Each load sends the page number and a time anchor, then
 * appends the parsed items to the RecyclerView adapter, or replaces them when a reset came first.
 * The mPageNum and refreshData fields are shared by the swipe listener, the response callback, the
 * EventBus handler and the lifecycle methods. Join/exit buttons update a row in place, and
 * join/exit events reload the list from page one.
 */
package com.telvivo.sztw.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CircleDetailActivity;
import com.telvivo.sztw.activity.CircleManageActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.eventbus.CircleItemAddExitEvent;
import com.telvivo.sztw.model.Circle2;
import com.telvivo.sztw.model.CircleItem;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CircleItemFragment extends BaseFragment {
    private static final String TAG = "CircleItemFragment";
    /**
     * Tags this fragment's network requests so onDestroyView can cancel them, and keys this
     * fragment's entry in MyApplication.sRefreshMap.
     */
    private final String mRequestTag = OtherUtil.getRequestTag();

    public static final String KEY_CIRCLE_ITEM = "circleItem";

    public static final int TYPE_ALL = 0;
    public static final int TYPE_MY = 1;
    public static final int TYPE_OTHERS = 2;
    private static final String KEY_TYPE = "type";
    private static final String KEY_TYPE_ID = "typeId";
    private static final String KEY_USER_ID = "user_id";

    /**
     * One of TYPE_ALL, TYPE_MY or TYPE_OTHERS. It picks the request URL, the row layout and which
     * row button gets a click listener.
     */
    private int type = TYPE_ALL;
    /**
     * Used as type_id for TYPE_ALL and inside the path for TYPE_MY. Defaults to 1 when the
     * argument is missing.
     */
    private int typeId;
    /**
     * Person id placed in the TYPE_OTHERS URL. Defaults to -1 when the argument is missing.
     */
    private int mUserId;
    private RecyclerView mRv_circle;
    /**
     * Next page to request. loadData post-increments it, so after a request it already points one
     * past the page just asked for.
     */
    private int mPageNum = 1;
    /**
     * When true, the next successful response clears the adapter before appending. reset sets it
     * and onLoadMore clears it.
     */
    private boolean refreshData;
    /**
     * Last successfully parsed response. It supplies the time anchor for later pages and the total
     * page count.
     */
    private Circle2 mCircle2;
    private LSwipeRefreshLayout mRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as true when nobody is logged in, so onResume loads the list once a login has
        // happened.
        MyApplication.sRefreshMap.put(mRequestTag, !OtherUtil.hasLogin(getActivity()));
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt(KEY_TYPE, TYPE_ALL);
            typeId = args.getInt(KEY_TYPE_ID, 1);
            mUserId = args.getInt(KEY_USER_ID, -1);
        }
    }

    public static CircleItemFragment newInstance(int type, int typeId, int userId) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putInt(KEY_TYPE_ID, typeId);
        args.putInt(KEY_USER_ID, userId);
        CircleItemFragment fragment = new CircleItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container,false);
        EventBus.getDefault().register(this);
        // The inflated layout is passed to the base class in the container slot, and initView
        // receives the root view from there.
        return super.onCreateView(inflater, v, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {

        mRefreshLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mRefreshLayout.setSwipeRefreshListener(new LSwipeRefreshLayout.SwipeRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.LogE(TAG, "onRefresh******************");
                refreshData();
            }

            @Override
            public void onLoadMore() {
                LogUtil.LogE(TAG, "onLoadMore******************");
                // Loading more appends to the current rows instead of replacing them.
                refreshData = false;
                loadData();
            }
        });
        mRv_circle = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRv_circle.setAdapter(new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                // TYPE_ALL and TYPE_OTHERS rows use item_circle with a join/exit button. TYPE_MY
                // rows use item_circle_my_created with a manage button.
                BaseViewHolder viewHolder = new BaseViewHolder(getActivity().getLayoutInflater().inflate(type ==
                        TYPE_ALL || type == TYPE_OTHERS ? R.layout.item_circle : R.layout.item_circle_my_created,
                        parent, false), new BaseViewHolder.Callbacks2() {
                    @Override
                    public void bind(BaseViewHolder holder, Object data) {
                        if (data != null && data instanceof CircleItem) {
                            CircleItem item = (CircleItem) data;
                            String headUrl = item.getIntro_img();
                            LogUtil.LogE(TAG, "headUrl----->" + headUrl);
                            holder.setNetImage(R.id.iv_circle_head_portrait, headUrl, 1);
                            holder.setText(R.id.tv_circle_number, String.format(getString(R.string.circle_number), "" + item.getUser_n()));
                            holder.setText(R.id.tv_circle_name, item.getName());
                            holder.setText(R.id.tv_circle_subject, item.getIntro_content());
                            // Only the join/exit layouts have btn_circle_join, so the button is
                            // styled only in those modes.
                            if (type == TYPE_ALL || type == TYPE_OTHERS) {
                                TextView btn_circle_join = holder.getView(R.id.btn_circle_join);
                                int status = item.getStatus();
                                changeBtnAppear(btn_circle_join, status);
                            }
                        }
                    }

                    @Override
                    public void onItemClick(BaseViewHolder holder, View view, int position) {

                        // The row's item, looked up by adapter position. It is used by the
                        // join/exit and manage branches.
                        CircleItem item = (CircleItem) getData(position);

                        switch (view.getId()) {

                        case R.id.btn_circle_join:

                            int status = item.getStatus();
                            // Status 3 is marked as not logged in, so the user is prompted instead
                            // of being shown the dialog.
                            if (status == 3) {
                                //未登录
                                showUnloginSnackbar();
                            } else {
                                int circleId = item.getId();
                                // Status 1 shows the exit button, so the dialog and request run as
                                // an exit. Any other status runs them as a join.
                                final boolean isExit = status == 1;
                                OtherUtil.showJoinOrExitDialog(getActivity(), !isExit, new OtherUtil.onDialogStateChangeListener() {
                                    @Override
                                    public void onDialogStateChanged(int state) {
                                        // Only the positive button sends the join/exit request.
                                        // Other dialog states do nothing.
                                        if (state == DialogInterface.BUTTON_POSITIVE) {
                                            //加入或退出圈子
                                            OtherUtil.joinOrExitCircle(getActivity(), circleId, !isExit, new OtherUtil.OnOperationFinishListener() {
                                                @Override
                                                public void onOperationFinished(boolean success) {
                                                    // Status 2 means the join button is shown, and
                                                    // status 1 means the exit button is shown. Worked
                                                    // cases: an exit that succeeds gives true==true, so
                                                    // status is 2. An exit that fails gives 1. A join
                                                    // that succeeds gives false==true, so status is 1. A
                                                    // join that fails gives 2.
                                                    item.setStatus(isExit == success ? 2 : 1);
                                                    changeBtnAppear(holder.getView(R.id.btn_circle_join), item.getStatus());
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                            break;

                        case R.id.btn_circle_manage:

                            OtherUtil.showToast(getActivity(), "管理");
                            if (item != null) {
                                Intent intent = new Intent(getActivity(), CircleManageActivity.class);
                                intent.putExtra(KEY_CIRCLE_ITEM, item);
                                startActivity(intent);
                            }

                            break;

                        //点击跳转circleDetailActivity
                        default:
                            // A click anywhere else on the row opens the detail screen, passing
                            // the circle id under "circleId".
                            List<CircleItem> circleItems = getData();
                            if (circleItems != null) {
                                Context context = view.getContext();
                                Intent intent = new Intent(context, CircleDetailActivity.class);
                                int circleId = circleItems.get(position).getId();
                                intent.putExtra("circleId", circleId);
                                context.startActivity(intent);
                            }
                            break;
                        }
                    }

                });

                // Only this child view is routed to onItemClick by id. Clicks elsewhere on the row
                // reach the default branch.
                viewHolder.setItemChildViewClickListener(type == TYPE_ALL || type == TYPE_OTHERS ? R.id.btn_circle_join : R.id.btn_circle_manage);
                return viewHolder;
            }
        });
        mRv_circle.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * 改变按钮属性
     */
    private void changeBtnAppear(TextView btn_join, int status) {
        // Statuses 2 and 3 get the blue "加入" style. Any other status gets the gray "退出" style.
        // This matches the isExit test, which treats only status 1 as exit.
        boolean isJoin = status == 3 || status == 2;
        btn_join.setBackgroundDrawable(getResources().getDrawable(isJoin ? R.drawable.selector_btn_outline_blue : R.drawable
                .selector_btn_outline_gray));
        btn_join.setTextColor(getResources().getColor(isJoin ? R.color.color_text_tab_blue : R.color.gray1));
        btn_join.setText(isJoin ? "加入" : "退出");
    }

    /**
     * reset sets refreshData, so the response from this load replaces the whole list with page 1.
     */
    private void refreshData() {
        reset();
        loadData();
    }

    @Override
    protected void loadData() {
        // Post-increment: pageNum is the page sent in this request, and mPageNum already points to
        // the next page.
        int pageNum = mPageNum++;
        long time;
        // Page 1, or any page before a response has been parsed, is anchored to the current time.
        // Later pages reuse the time from the previous response.
        if (pageNum == 1 || mCircle2 == null) {
            time = OtherUtil.getTimeSecs();
        } else {
            time = mCircle2.getTime();
        }

        LogUtil.LogE(TAG, "pageNum=" + pageNum + ",time=" + time);

        String url_all = "https://sztw.example:8989/circles/all";
        String url_my = String.format("https://sztw.example:8989/user/circles/%1$d/list", typeId);
        String url_others = String.format("https://sztw.example:8989/people/%1$d/circles", mUserId);

        // Flat name/value pairs: pageNum and time, plus type_id only for TYPE_ALL. That is 6 slots
        // for TYPE_ALL and 4 for the other modes.
        String[] nameValuePairs = new String[type == TYPE_ALL ? 6 : 4];

        nameValuePairs[0] = "pageNum";
        nameValuePairs[1] = pageNum + "";
        nameValuePairs[2] = "time";
        nameValuePairs[3] = time + "";
        if (type == TYPE_ALL) {
            nameValuePairs[4] = "type_id";
            nameValuePairs[5] = typeId + "";
        }
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        Communications.stringRequestGet(true, true, token, type == TYPE_ALL ? url_all : type == TYPE_MY ? url_my : url_others, mRequestTag,
                new RequestCallBack() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.LogE(TAG, "response---->" + response.toString());
                        int key = JSONUtil.getInt(response, "key");
                        // A key of 1 is success. Any other key leaves mCircle2 and the adapter
                        // unchanged.
                        if (key == 1) {
                            mCircle2 = JSONUtil.getGson().fromJson(response.toString(), Circle2.class);
                            List<CircleItem> list = mCircle2.getList();
                            BaseAdapter adapter = (BaseAdapter) mRv_circle.getAdapter();
                            // This is set after a reset (refresh, event or resume) and cleared by
                            // load more.
                            if (refreshData) {
                                adapter.removeAllData();
                            }
                            adapter.addData(BaseAdapter.AddType.LASE, list);
                            LogUtil.LogE(TAG, "rv is visible---->" + mRv_circle.isShown());
                            inVisibleLoading();
                            for (CircleItem item : list) {
                                LogUtil.LogE(TAG, "name---->" + item.getName());
                            }
                        } else {
                            visibleNoData();
                            if (key == 0) {
                                OtherUtil.showToast(getActivity(), "圈子加载失败，请重试");
                            }
                            // Key 0 undoes the post-increment so the same page is asked for again.
                            // Other non-1 keys reset paging to page 1.
                            if (key == 0) {
                                mPageNum--;
                            } else {
                                reset();
                            }
                        }
                        mRefreshLayout.setRefreshing(false);
                        mRefreshLayout.setLoading(false);

                        if (mRefreshLayout != null && mCircle2 != null) {
                            int allPage = mCircle2.getAllPageNumber();
                            // When the next page to request is past the last page, load more is
                            // turned off. For example, with allPage 3, after page 3 loads mPageNum
                            // is 4, so only pull from start stays enabled.
                            if (mPageNum > allPage) {
                                LogUtil.LogE(TAG, "stop load more");
                                mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
                            } else {
                                mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        LogUtil.LogE(TAG, "onErrorResponse---->" + error);
                        visibleNoNetWork();
                        // Resetting makes the next refresh or load start again at page 1.
                        reset();
                        mRefreshLayout.setRefreshing(false);
                        mRefreshLayout.setLoading(false);
                    }

                    @Override
                    public void onUnLogin() {
                        LogUtil.LogE(TAG, "onUnLogin---->");

                        // Only the loading indicator is hidden here. The paging state and the
                        // refresh indicators stay as they are.
                        inVisibleLoading();
                    }
                }, nameValuePairs);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The loading indicator is shown before super.onActivityCreated runs.
        visibleLoading();
        LogUtil.LogE(TAG, "onActivityCreated*************************");
        super.onActivityCreated(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCircleEvent(CircleItemAddExitEvent event) {
        refreshData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the registration done in onCreateView, so events stop arriving once the view
        // is gone.
        EventBus.getDefault().unregister(this);
        Communications.cancelRequest(mRequestTag);
        Communications.cancelRequest(1);
        // A recreated view starts over with page 1 and replaces the rows.
        reset();
    }

    private void reset() {
        refreshData = true;
        mPageNum = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is set in onCreate. It is true only if the fragment was created while logged out
        // and has not reloaded since.
        boolean isRefresh = MyApplication.sRefreshMap.get(mRequestTag);
        if (isRefresh && OtherUtil.hasLogin(getActivity())) {
            reset();
            loadData();
            // The flag is cleared so later resumes do not reload again.
            MyApplication.sRefreshMap.put(mRequestTag, false);
        }
    }

    @Override
    public void onPause() {
        // Any refresh or load-more indicator still showing is stopped when the fragment pauses.
        if (mRefreshLayout != null) {
            mRefreshLayout.stopRefresh();
            mRefreshLayout.setLoading(false);
        }
        super.onPause();
    }
}
