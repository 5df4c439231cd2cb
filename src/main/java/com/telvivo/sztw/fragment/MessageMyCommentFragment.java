/*
 * Shows the user's own comments as a paged, swipe-refreshable list, and opens the commented post
 * when a row is tapped. initView connects the pull-down gesture to refreshData and the pull-up
 * gesture to loadData, and installs an adapter that binds MyCommentItem rows. loadData asks the
 * news endpoint for one page and advances mPageNum before the reply arrives. Its callback then
 * appends or replaces rows, steps the page back or resets it on failure, and turns load-more on or
 * off from the reported page count.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CardDetailActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.MyComment;
import com.telvivo.sztw.model.MyCommentItem;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的消息界面_我的评论界面
 */
public class MessageMyCommentFragment extends BaseFragment {
    private static final String TAG = "MessageMyCommentFragment";

    private RecyclerView mRecyclerView;
    private LSwipeRefreshLayout mRefreshLayout;

    /**
     * Holds the last successfully parsed reply. Its time anchors later pages and its page count
     * decides the swipe mode. A failed request leaves it unchanged.
     */
    private MyComment mMyComment;

    /**
     * Holds the number of the next page to request, because loadData post-increments it each time
     * it sends.
     */
    private int mPageNum = 1;//加载的页数
    /**
     * When this is true, the next successful reply clears the list before appending, so a refresh
     * replaces the rows instead of extending them. reset sets it and onLoadMore clears it.
     */
    private boolean mRefreshData = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is passed to the base class as the container argument, and the view
        // the base class returns becomes the fragment's view.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        return super.onCreateView(inflater, viewGroup, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        visibleLoading();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView(View layout) {
        mRefreshLayout = (LSwipeRefreshLayout) layout.findViewById(R.id.swipe);
        mRefreshLayout.setSwipeRefreshListener(new LSwipeRefreshLayout.SwipeRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.LogE(TAG, "onRefresh******************");
                refreshData();
            }

            @Override
            public void onLoadMore() {
                LogUtil.LogE(TAG, "onLoadMore******************");
                // A pull-up must append to the existing rows, so the replace flag is cleared
                // before the next page is requested.
                mRefreshData = false;
                loadData();
            }
        });

        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recyclerView);
        @SuppressWarnings("unchecked")
        BaseAdapter adapter = new BaseAdapter(getActivity()) {
            @SuppressWarnings("unchecked")
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder mViewHolder = new BaseViewHolder(
                        LayoutInflater.from(getActivity()).inflate(R.layout.item_message_my_comment,
                                parent, false), new BaseViewHolder.Callbacks2() {
                    @Override
                    public void bind(BaseViewHolder holder, Object data) {
                        if (data != null && data instanceof MyCommentItem) {
                            MyCommentItem myCommentItem = (MyCommentItem) data;
                            // The post title is filled into the form_card format string, so each
                            // row shows which post the comment belongs to.
                            String cardTitle = String.format(MessageMyCommentFragment.this.getString(R.string.form_card),
                                    myCommentItem.getPost_title());

                            holder.setText(R.id.tv_circle_name, myCommentItem.getCircle_name());
                            holder.setText(R.id.tv_comment, myCommentItem.getContent());
                            holder.setText(R.id.tv_card_name, cardTitle);
                            // Date reads create_time as milliseconds since the epoch, and
                            // Utils.getReleaseTime formats that date for display.
                            holder.setText(R.id.tv_time, Utils.getReleaseTime(new Date(myCommentItem.getCreate_time())));
                            LogUtil.LogE(TAG);
                        }
                    }

                    @Override
                    public void onItemClick(BaseViewHolder holder, View v, int pos) {
                        // The item is read back from the adapter by position. The id of the
                        // commented post (not the comment) is sent under the extra post_id, and
                        // its circle under circleId.
                        MyCommentItem myCommentItem = (MyCommentItem) getData(pos);
                        int circle_id = myCommentItem.getCircle_id();
                        int card_id = myCommentItem.getPost_id();
                        Intent intent = new Intent(getActivity(), CardDetailActivity.class);
                        intent.putExtra("post_id", card_id);
                        intent.putExtra("circleId", circle_id);
                        startActivity(intent);
                    }
                });
                return mViewHolder;
            }
        };
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        reset();
        loadData();
    }

    @Override
    protected void loadData() {
        // With the post-increment, a first load sends page 1 and leaves mPageNum at 2.
        int pageNum = mPageNum++;
        // Page 1, or a load with no earlier reply, uses the current time in seconds. Later pages
        // reuse the time from the last parsed reply, so every page is anchored to the same point.
        long time = pageNum == 1 || mMyComment == null ? OtherUtil.getTimeSecs() : mMyComment.getTime();
        String type = "2";
        String token = OtherUtil.getToken(getActivity());

        // The request is tagged with TAG so onDestroyView can cancel it. Type 2 selects comments
        // here, while the post list fragment sends type 1 to the same endpoint.
        Communications.stringRequestGet(true, false, token, "https://api.example:8989/user/news",
                TAG, new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.LogE(TAG, "response---->" + response.toString());
                        int key = JSONUtil.getInt(response, "key");
                        if (key == 1) {
                            mMyComment = JSONUtil.getGson().fromJson(response.toString(), MyComment.class);
                            List<MyCommentItem> list = mMyComment.getList();
                            @SuppressWarnings("unchecked")
                            BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
                            if (mRefreshData) {
                                adapter.removeAllData();
                            }
                            adapter.addData(BaseAdapter.AddType.LASE, list);
                            inVisibleLoading();
                        } else {
                            // For key 0, the toast appears only while the fragment is visible, and
                            // the counter steps back so the next pull-up asks for the same page
                            // again. Any other non-1 key resets paging to page 1 and marks the
                            // next reply to replace the list.
                            visibleNoData();
                            if (key == 0 && isVisible())
                                OtherUtil.showToast(getActivity(), "评论加载失败，请重试");

                            if (key == 0)
                                mPageNum--;
                            else
                                reset();
                        }

                        if (mRefreshLayout != null) {
                            mRefreshLayout.setLoading(false);
                            mRefreshLayout.setRefreshing(false);
                        }
                        //停止加载的是否去
                        if (mRefreshLayout != null
                                && mMyComment != null) {
                            // mPageNum already names the next page, so a value above the total
                            // means the last page is loaded. With 3 pages, after page 3 the
                            // counter is 4 and only pull-down stays enabled; after page 2 it is 3
                            // and both gestures stay on.
                            int allPageNum = mMyComment.getAllPageNumber();
                            if (mPageNum > allPageNum) {
                                LogUtil.LogE(TAG, "stop load more");
                                mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
                            } else {
                                mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        LogUtil.LogE(TAG, "onErrorResponse---->" + errorInfo);
                        // A network error resets paging, so the next request starts again at page
                        // 1 and replaces the rows.
                        visibleNoNetWork();
                        reset();
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setLoading(false);
                            mRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onUnLogin() {
                        LogUtil.LogE(TAG, "onUnLogin---->");
                    }
                }, "pageNum", pageNum + "", "time", time + "", "type", type);
    }

    private void reset() {
        mRefreshData = true;
        mPageNum = 1;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This cancels the requests loadData tagged with TAG, then resets paging so a recreated
        // view starts again at page 1.
        Communications.cancelRequest(TAG);
        reset();
    }
}
