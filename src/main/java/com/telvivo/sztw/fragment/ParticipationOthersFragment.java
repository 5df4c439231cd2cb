/*
 * Shows another user's participation records in a paged list, choosing one of two row layouts for
 * each item by its status. loadData resets to page one with the current time in seconds and
 * fetches with the JOIN_ING tag. onLoadMore advances pageNum and fetches with the JOIN_ANNOUNCED
 * tag. getOtherJoinList sends pageNum and time for the user id held by the host activity, and
 * refreshReclyerView either replaces or appends rows by tag, then enables end-of-list loading only
 * while pages remain. pageNum, allPageNumber and time are shared between these calls, so each
 * request depends on the state the previous response left.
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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.activity.GoodsDetailAnnouncementActivity;
import com.telvivo.sztw.activity.PersonalCenterOthersActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.JoinOrderVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ParticipationOthersFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {
    /**
     * Used as the request tag passed to Communications.stringGetRequest.
     */
    private static final String TAG = ParticipationOthersFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    LSwipeRefreshLayout mSwipeLayout;

    /**
     * Set in loadData from getActivity(); getOtherJoinList reads its mUserId, so loadData must run
     * before any fetch.
     */
    private PersonalCenterOthersActivity context;
    /**
     * Timestamp sent with every page request; it starts as the current epoch seconds and is
     * replaced by the server's "time" value after each successful response, so later pages send
     * the value the last response returned.
     */
    private long time;

    //正进行
    private final int JOIN_ING = 1;
    //已揭晓
    private final int JOIN_ANNOUNCED = 2;

    /**
     * Page being requested; incremented before a load-more request and decremented again if that
     * request fails.
     */
    private int pageNum = 1;
    /**
     * Total page count from the last successful response; compared with pageNum to decide whether
     * loading more stays enabled.
     */
    private int allPageNumber = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);

        // The inflated root is handed to BaseFragment.onCreateView as its container, and the view
        // that method returns is what this fragment shows.
        return super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        // Loading more stays off until refreshReclyerView learns from a response that more pages
        // exist.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.DISABLED);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        BaseAdapter adapter = new BaseAdapter(ParticipationOthersFragment.this.getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                // getItemViewType returns 1 for every status other than "2", which uses the
                // ongoing layout; 2 uses the announced layout.
                if (1 == viewType) {
                    BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(ParticipationOthersFragment.this.getActivity()).inflate(R.layout.item_participation_record_ongoing_others, parent, false), new BaseViewHolder.Callbacks() {
                        @Override
                        public void bind(BaseViewHolder holder, Object data) {
                            JoinOrderVO bean = (JoinOrderVO) data;
                            holder.setNetImage(R.id.mall_image, bean.getThumbnail(), 3);
                            holder.setText(R.id.mall_name, String.format(ParticipationOthersFragment.this.getString(R.string.mall_name), bean.getNumber(), bean.getGood_name()));
                            // Both values pass through Utils.isInteger to become ints before they
                            // drive the progress bar and the counts below.
                            int price = Utils.isInteger(bean.getGood_price());
                            int join_num = Utils.isInteger(bean.getJoin_number());
                            ProgressBar progress = (ProgressBar) holder.getView(R.id.pb_participation_person_time);
                            // The bar's maximum is the price and its progress the joined count;
                            // with a price of 100 and 40 joined, the bar shows 40 of 100 and the
                            // remaining text shows 60.
                            progress.setMax(price);
                            progress.setProgress(join_num);
                            holder.setText(R.id.mall_total_need_person_time, String.format(ParticipationOthersFragment.this.getString(R.string.need_num), price));
                            holder.setText(R.id.participation_person_time, String.format(ParticipationOthersFragment.this.getString(R.string.joined_num), join_num));
                            holder.setText(R.id.remain_person_time, String.format(ParticipationOthersFragment.this.getString(R.string.extra_num), price - join_num));
                            holder.setText(R.id.mall_my_participation_person_time, String.format(ParticipationOthersFragment.this.getString(R.string.my_join_num), bean.getUser_join_number()));
                            // Registers the row body and the repurchase button as click targets;
                            // onItemClick switches on the clicked view's id.
                            holder.setItemChildViewClickListener(R.id.main, R.id.btn_repurchase);
                        }

                        @Override
                        public void onItemClick(View view, int position) {
                            JoinOrderVO bean = (JoinOrderVO) getData().get(position);
                            switch (view.getId()) {
                                case R.id.main:
                                    //参与中的商品详情
                                    Intent intent = new Intent(ParticipationOthersFragment.this.getActivity(), GoodsDetailActivity.class);
                                    // The goods detail screen receives both the group id and the
                                    // goods id of this row.
                                    intent.putExtra("group_id", bean.getGroup_id());
                                    intent.putExtra("good_id", bean.getGood_id());
                                    startActivity(intent);
                                    break;
                            }
                        }
                    });
                    return holder;
                } else {
                    BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(ParticipationOthersFragment.this.getActivity()).inflate(R.layout.item_participation_record_announced, parent, false), new BaseViewHolder.Callbacks() {
                        @Override
                        public void bind(BaseViewHolder holder, Object data) {
                            JoinOrderVO bean = (JoinOrderVO) data;
                            holder.setNetImage(R.id.mall_image, bean.getThumbnail(), 3);
                            holder.setText(R.id.mall_name, String.format(ParticipationOthersFragment.this.getString(R.string.mall_name), bean.getNumber(), bean.getGood_name()));
                            holder.setText(R.id.luck_number, bean.getLuck_number());
                            holder.setText(R.id.join_num, bean.getRoot_join_number() + "人次");
                            // finish_time is turned into a date string by Utils.hSec2Date with the
                            // given pattern.
                            holder.setText(R.id.finish_time, Utils.hSec2Date(bean.getFinish_time(), "yyyy-MM-dd HH:mm:ss"));
                            holder.setText(R.id.mall_gainer, Utils.isString(bean.getUsername()));
                            holder.setText(R.id.mall_purchase_count, bean.getGood_price() + "人次");

                            holder.setItemChildViewClickListener(R.id.main);
                        }

                        @Override
                        public void onItemClick(View view, int position) {
                            JoinOrderVO bean = (JoinOrderVO) getData(position);
                            switch (view.getId()) {
                                case R.id.main:
                                    Intent detailIntent = new Intent(ParticipationOthersFragment.this.getActivity(), GoodsDetailAnnouncementActivity.class);
                                    // The announcement screen gets a true isAnnounced flag and
                                    // only the group id, not the goods id.
                                    detailIntent.putExtra("isAnnounced", true);
                                    detailIntent.putExtra("group_id", bean.getGroup_id());
                                    startActivity(detailIntent);
                                    break;
                            }
                        }
                    });
                    return holder;
                }
            }

            @Override
            public int getItemViewType(int position) {
                JoinOrderVO bean = (JoinOrderVO) getData().get(position);
                return bean.getStatus().equals("2") ? 2 : 1;
            }
        };
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(adapter.getItemDecoration());
    }

    @Override
    protected void loadData() {
        // The cast assumes the host is PersonalCenterOthersActivity; the reference supplies the
        // user id for the request URL.
        context = (PersonalCenterOthersActivity) getActivity();
        pageNum = 1;
        time = new Date().getTime() / 1000;
        getOtherJoinList(JOIN_ING);
    }

    @Override
    public void onRefresh() {
        //没有下拉刷新
    }

    @Override
    public void onLoadMore() {
        // Advancing before the request makes params carry the next page; on failure
        // onErrorResponse rolls it back.
        pageNum++;
        getOtherJoinList(JOIN_ANNOUNCED);
    }

    /**
     * 他人参与列表
     */
    private void getOtherJoinList(final int tag) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNum", pageNum);
        params.put("time", time + "");
        // The user id from the host activity forms the path, while pageNum and time travel in
        // params.
        String url = "https://shop.example:8989/people/" + context.mUserId + "/join_list";

        Communications.stringGetRequest(false, params, url, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                int key = JSONUtil.getInt(response, "key");
                List<JoinOrderVO> list = new ArrayList<>();
                // Only key 1 updates time, allPageNumber and the list; any other key leaves them
                // as they were and passes an empty list, so a first load shows the no-data view
                // and a later page appends nothing.
                if (key == 1) {
                    time = JSONUtil.getLong(response, "time");
                    allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                    list = JSONUtil.fromJson(JSONUtil.getJSONArray(response, "list").toString(), new TypeToken<List<JoinOrderVO>>() {
                    }.getType());
                }
                refreshReclyerView(tag, list);
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                // The load-more indicator is stopped whichever tag failed.
                mSwipeLayout.setLoading(false);
                if (tag == JOIN_ANNOUNCED) {
                    // the page was not loaded, ask for it again next time; the loaded rows stay
                    pageNum--;
                    getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
                } else {
                    // A failed first load shows the no-data view instead of a message.
                    visibleNoData();
                }
            }

            @Override
            public void onUnLogin() {

            }
        });
    }

    /**
     * Applies a response to the adapter: JOIN_ING replaces all rows, while JOIN_ANNOUNCED appends
     * the page.
     */
    private void refreshReclyerView(int tag, List<JoinOrderVO> list) {
        BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
        switch (tag) {
            case JOIN_ING:
                mSwipeLayout.setRefreshing(false);
                // An empty first page shows the no-data view and returns before the mode check,
                // leaving the loading mode as it was.
                if (list.size() == 0) {
                    visibleNoData();
                    return;
                } else {
                    adapter.setData(list);
                }
                break;
            case JOIN_ANNOUNCED:
                mSwipeLayout.setLoading(false);
                adapter.addItems(list);
                break;
        }
        // With allPageNumber 3, pulling from the end stays enabled after pages 1 and 2 and is
        // disabled once pageNum reaches 3.
        if (pageNum < allPageNumber) {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);
        } else {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.DISABLED);
        }
    }


    @Override
    public void onClick(View v) {
        // Click handling is left entirely to BaseFragment.
        super.onClick(v);
    }
}
