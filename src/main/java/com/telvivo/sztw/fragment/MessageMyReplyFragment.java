/*
 * Shows the current user's replies in a swipe-refresh list that pages through a server feed,
 * appending each page and clearing the list first when a refresh is pending. The refresh listener
 * set up in initView drives loadData, either after reset for pull to refresh or with mRefreshData
 * cleared for load more. loadData advances mPageNum before the request, and the callbacks roll it
 * back or reset it on failure. The last parsed MyReply supplies the time parameter for later pages
 * and the page total that decides whether load more stays enabled.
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
import com.telvivo.sztw.model.MyReply;
import com.telvivo.sztw.model.MyReplyItem;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MessageMyReplyFragment extends BaseFragment {
    private static final String TAG = "MessageMyReplyFragment";
    private LSwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Next page to request; starts at 1, moved forward by loadData and back to 1 by reset.
     */
    private int mPageNum = 1;
    /**
     * When true, the next successful response clears the adapter before appending; reset sets it
     * and onLoadMore clears it.
     */
    private boolean mRefreshData = false;
    /**
     * Last successful response, kept for its time field and its page total.
     */
    private MyReply mMyReply;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Switches to the loading state before handing activity creation on to the base class.
        visibleLoading();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        mRefreshLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        // Pull to refresh restarts from page 1 through refreshData; load more clears the refresh
        // flag so the next page is appended to the rows already shown.
        mRefreshLayout.setSwipeRefreshListener(new LSwipeRefreshLayout.SwipeRefreshListener() {
            @Override
            public void onRefresh() {//刷新
                LogUtil.LogE(TAG, "onRefresh******************");
                refreshData();
            }

            @Override
            public void onLoadMore() {//加载更多
                LogUtil.LogE(TAG, "onLoadMore******************");
                mRefreshData = false;
                loadData();
            }
        });


        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        BaseAdapter adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder viewHolder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_message_my_reply, parent, false), new BaseViewHolder.Callbacks2() {
                    @Override
                    public void bind(BaseViewHolder holder, Object data) {
                        // Rows whose data is not a MyReplyItem are left unbound.
                        if (data == null || !(data instanceof MyReplyItem)) {
                            return;
                        }
                        MyReplyItem replyItem = (MyReplyItem) data;
                        String cardName = String.format(getString(R.string.form_card), replyItem.getPost_title());
                        holder.setNetImage(R.id.iv_head_portrait, replyItem.getUser_pic(), 1);
                        holder.setText(R.id.tv_replier_name, replyItem.getUsername());
                        holder.setText(R.id.tv_circle_name, replyItem.getCircle_name());
                        holder.setText(R.id.tv_comment, replyItem.getComment());
                        holder.setText(R.id.tv_card_name, cardName);

                        holder.setText(R.id.tv_time, Utils.getReleaseTime(new Date(replyItem.getCreate_time())));

                        LogUtil.LogE(TAG);
                    }

                    @Override
                    public void onItemClick(BaseViewHolder holder, View view, int position) {
                        // Opens the post this reply belongs to, passing its ids under the keys
                        // post_id and circleId.
                        MyReplyItem replyItem = (MyReplyItem) getData(position);
                        int circleId = replyItem.getCircle_id();
                        int cardId = replyItem.getPost_id();
                        Intent intent = new Intent(getActivity(), CardDetailActivity.class);
                        intent.putExtra("post_id", cardId);
                        intent.putExtra("circleId", circleId);
                        startActivity(intent);
                    }
                });
                return viewHolder;
            }
        };
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void refreshData() {
        reset();
        loadData();
    }

    @Override
    protected void loadData() {
        // The page to request is captured before the counter advances, so a request for page n
        // leaves mPageNum at n + 1 until a callback changes it.
        int pageNum = mPageNum;
        mPageNum++;

        // time is in seconds: now for the first page or when no earlier response exists, otherwise
        // the previous response's time parsed with the default locale's date-time format and
        // divided down from milliseconds. If parsing fails, time stays 0.
        long time = 0;
        try {
            if (pageNum == 1 || mMyReply == null)
                time = OtherUtil.getTimeSecs();
            else
                time = DateFormat.getDateTimeInstance().parse(mMyReply.getTime()).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String type = "3";
        String url = "https://api.example:8989/user/news";
        String token = OtherUtil.getToken(getActivity());
        Communications.stringRequestGet(true, false, token, url, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.LogE(TAG, "response---->" + response.toString());

                int statusCode = JSONUtil.getInt(response, "key");
                // Key 1 is success: the parsed response replaces mMyReply and its list is
                // appended, after the adapter is cleared if a refresh is pending.
                if (statusCode == 1) {
                    mMyReply = JSONUtil.getGson().fromJson(response.toString(), MyReply.class);
                    List<MyReplyItem> replyItems = mMyReply.getList();
                    BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
                    if (mRefreshData)
                        adapter.removeAllData();
                    adapter.addData(BaseAdapter.AddType.LASE, replyItems);
                    inVisibleLoading();
                } else {
                    // Any other key shows the empty state. Key 0 rolls the page back so the same
                    // page is retried, e.g. a failed request for page 3 leaves mPageNum at 3
                    // rather than 4; other keys return to page 1.
                    visibleNoData();
                    if (statusCode == 0 && isVisible())
                        OtherUtil.showToast(getActivity(), "回复加载失败，请重试");
                    if (statusCode == 0)//加载失败之后页数减1，下次加载还是继续加载该页
                        mPageNum--;
                    else
                        reset();
                }


                // Both spinners are stopped whatever the outcome.
                if (mRefreshLayout != null) {
                    mRefreshLayout.setLoading(false);
                    mRefreshLayout.setRefreshing(false);
                }

                // Load more is turned off once the next page exceeds the total: after page 3 of 3
                // mPageNum is 4, so only pull from start remains; after page 2 of 3 it is 3 and
                // both directions stay on.
                if (mRefreshLayout != null && mMyReply != null) {
                    int allPageNumber = mMyReply.getAllPageNumber();
                    if (mPageNum > allPageNumber) {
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
                // A network error shows the no-network state and returns to page 1, so the next
                // load starts over and clears the list.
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
        // Cancels requests queued under TAG and resets paging so a recreated view starts again
        // from page 1.
        Communications.cancelRequest(TAG);
        reset();
    }
}
