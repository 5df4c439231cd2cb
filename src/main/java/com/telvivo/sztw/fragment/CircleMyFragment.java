/*
 * Shows the user's circles in a paged list with pull-to-refresh and load-more. mPageNum holds the
 * next page to request and refreshData tells the response handler whether to clear the list before
 * appending; refreshData() and reset() set both back for page 1, while onLoadMore only clears the
 * flag. Each reply appends its page, adjusts mPageNum on failure, stops both spinners and switches
 * load-more off once the next page would pass the server's page count. Tapping a row opens that
 * circle's detail screen, and an unauthenticated reply opens the login screen.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CircleDetailActivity;
import com.telvivo.sztw.activity.LoginActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.CircleItem;
import com.telvivo.sztw.model.CircleMy;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;

import org.json.JSONObject;

public class CircleMyFragment extends BaseFragment {

    private static final String TAG = "CircleMyFragment";
    private RecyclerView mRecyclerView;
    private LSwipeRefreshLayout mRefreshLayout;

    /**
     * Post-incremented by loadData, so once a request is sent it already points at the following
     * page.
     */
    private int mPageNum = 1;   //刷新或加载page数
    /**
     * True for a reload from page 1, false for load-more; read only when a successful reply
     * arrives.
     */
    private boolean refreshData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        return super.onCreateView(inflater, contentView, savedInstanceState);
    }

    @Override
    protected void initView(View contentView) {
        mRefreshLayout = (LSwipeRefreshLayout) contentView.findViewById(R.id.swipe);
        mRefreshLayout.setSwipeRefreshListener(new LSwipeRefreshLayout.SwipeRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.LogE(TAG, "onRefresh******************");
                refreshData();
            }

            @Override
            public void onLoadMore() {
                LogUtil.LogE(TAG, "onLoadMore******************");
                refreshData = false;
                loadData();
            }
        });
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        BaseAdapter adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(CircleMyFragment.this.getActivity()).inflate(R.layout.item_circle_my, parent, false), new BaseViewHolder.Callbacks2() {
                    @Override
                    public void bind(BaseViewHolder holder, Object item) {
                        if (null != item &&
                                item instanceof CircleItem) {
                            CircleItem circleItem = (CircleItem) item;
                            holder.setNetImage(R.id.iv_head_portrait,circleItem.getIntro_img(),1);
                            holder.setText(R.id.tv_circle_name, circleItem.getName());
                            holder.setText(R.id.tv_circle_subject, circleItem.getIntro_content());
                            // Member and post counts are formatted into string resources rather
                            // than set as raw numbers.
                            holder.setText(R.id.tv_circle_number,getString(R.string.circle_number,circleItem.getUser_n()));
                            holder.setText(R.id.tv_circle_card_count,getString(R.string.card_number,circleItem.getPost_n()));
                        }
                    }

                    @Override
                    public void onItemClick(final BaseViewHolder holder, View view, int position) {
                        // Looks the item up by adapter position in the adapter's current data.
                        CircleItem circleItem = (CircleItem) getData().get(position);
                        if (circleItem != null) {
                            int circleId = circleItem.getId();
                            Intent i = new Intent(CircleMyFragment.this.getActivity(), CircleDetailActivity.class);
                            i.putExtra("circleId", circleId);
                            startActivity(i);
                        }
                    }
                });
            }

            @Override
            protected void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                // Only the first row gets a top gap of item_divider_height_big; this method adds
                // no offset to other rows.
                if (childAdapterPosition == 0) {
                    int height = view.getResources().getDimensionPixelSize(R.dimen.item_divider_height_big);
                    outRect.set(0, height, 0, 0);
                }
            }
        };
        mRecyclerView.setAdapter(adapter);
        // The decoration comes from the adapter, which is how getItemOffsets above takes effect.
        mRecyclerView.addItemDecoration(adapter.getItemDecoration());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Restarts from page 1 and sets the flag so the next successful reply replaces the list
     * instead of extending it.
     */
    private void refreshData() {
        reset();
        loadData();
    }

    private void reset() {
        refreshData = true;
        mPageNum = 1;
    }

    @Override
    protected void loadData() {
        // Takes the current page and advances the counter before the reply arrives; on a first
        // load pageNum is 1 and mPageNum becomes 2.
        int pageNum = mPageNum++;
        String token = OtherUtil.getToken(getActivity());
        Communications.stringRequestGet(true, false, token, "https://api.example:8989/user/circles/my",
                TAG, new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "response------>" + JSONUtil.prettyPrintJsonString(1, response));
                        int key = JSONUtil.getInt(response, "key");
                        CircleMy circleMy = null;
                        if (key == 1) {
                            circleMy = JSONUtil.getGson().fromJson(response.toString(), CircleMy.class);
                            BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
                            // Clearing waits for a successful reply, so old rows stay until new
                            // ones are ready to append.
                            if (refreshData) {
                                adapter.removeAllData();
                            }
                            adapter.addData(BaseAdapter.AddType.LASE, circleMy.getList());
                            inVisibleLoading();
                        } else {
                            visibleNoData();
                            // Key 0 shows a toast and steps the counter back so the same page is
                            // asked for again; any other non-1 key resets to page 1 as a refresh.
                            if (key == 0) {
                                OtherUtil.showToast(getActivity(), "圈子加载失败，请重试");
                            }
                            if(key == 0) {
                                mPageNum--;
                            }else{
                                reset();
                            }
                        }
                        mRefreshLayout.setRefreshing(false);
                        mRefreshLayout.setLoading(false);

                        // circleMy is non-null only after a successful reply; with 3 pages,
                        // loading page 3 leaves mPageNum at 4, 4 > 3 switches to pull-only, while
                        // after page 2 mPageNum is 3 and both directions stay on.
                        if (mRefreshLayout != null && circleMy != null) {
                            int allPageNumber = circleMy.getAllPageNumber();
                            if (mPageNum > allPageNumber) {
                                LogUtil.LogE(TAG, "stop load more");
                                mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
                            } else {
                                mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorMsg) {
                        Log.e(TAG, "onErrorResponse------>" + errorMsg);
                        visibleNoNetWork();
                        // Back to page 1 so the next attempt is a full refresh.
                        reset();
                        mRefreshLayout.setRefreshing(false);
                        mRefreshLayout.setLoading(false);
                    }

                    @Override
                    public void onUnLogin() {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }, "token", token, "pageNum", pageNum + "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A successful reply hides this again through inVisibleLoading.
        visibleLoading();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests queued under this fragment's TAG, the tag loadData passes, and resets
        // paging so a recreated view loads from page 1.
        Communications.cancelRequest(TAG);
        Communications.cancelRequest(1);
        reset();
    }

}
