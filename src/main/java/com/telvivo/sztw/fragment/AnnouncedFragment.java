/*
 * Shows a paged list of the user's join records, fetched with a fixed type filter, and opens a
 * detail screen for the tapped row. getJoinList takes a tag: 1 replaces the list (first load or
 * pull-to-refresh), and 2 appends the next page (load-more). The result goes through
 * refreshReclyerView. pageNum and allPageNumber are shared between the request and the swipe
 * layout. After each successful page they decide whether load-more stays on. Requests are tagged
 * with the class name, so onDestroy can cancel them.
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
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.GoodsDetailAnnouncementActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.JoinOrderVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 已揭晓
 */
public class AnnouncedFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {

    private RecyclerView recyclerView;

    /**
     * Drives both gestures. Its mode switches load-more on or off after each page.
     */
    LSwipeRefreshLayout mSwipeLayout;

    /**
     * pageNum is the page last requested; a failed load-more steps it back. allPageNumber comes
     * from the server and decides whether load-more stays enabled.
     */
    private int pageNum = 1;
    private int allPageNumber = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        return super.onCreateView(inflater, view, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        // Shows the base loading layer until the first answer hides it in onResponse.
        visibleLoading();

        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        // Starts with refresh only. Load-more is enabled later, once a response shows more pages.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        BaseAdapter adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_participation_record_announced, parent, false), new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(BaseViewHolder holder, Object data) {
                        JoinOrderVO bean = (JoinOrderVO) data;
                        holder.setNetImage(R.id.mall_image, bean.getThumbnail(), 3);
                        holder.setText(R.id.mall_name, String.format(getString(R.string.mall_name), bean.getNumber(), bean.getGood_name()));
                        holder.setText(R.id.luck_number, bean.getLuck_number());
                        holder.setText(R.id.join_num, bean.getRoot_join_number() + "人次");
                        holder.setText(R.id.finish_time, Utils.hSec2Date(bean.getFinish_time(), "yyyy-MM-dd HH:mm:ss"));
                        holder.setText(R.id.mall_gainer, Utils.isString(bean.getUsername()));
                        holder.setText(R.id.mall_purchase_count, bean.getGood_price() + "人次");
                        // Registers clicks on the row's main view, which are delivered to
                        // onItemClick below with the row position.
                        holder.setItemChildViewClickListener(R.id.main);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        JoinOrderVO bean = (JoinOrderVO) getData(position);
                        switch (view.getId()) {
                            case R.id.main:
                                Intent intent = new Intent(getActivity(), GoodsDetailAnnouncementActivity.class);
                                // Only the announced flag and the group id go to the detail
                                // screen. The row's other fields are not passed.
                                intent.putExtra("isAnnounced", true);
                                intent.putExtra("group_id", bean.getGroup_id());
                                startActivity(intent);
                                break;
                        }

                    }
                });
            }


        };

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(adapter.getItemDecoration());
    }

    @Override
    protected void loadData() {
        // Resets to the first page, so a refresh after several load-mores does not ask for a later
        // page.
        pageNum = 1;
        getJoinList(1);
    }


    /**
     * tag 1 means replace the list, and tag 2 means append a page. The callbacks branch on this
     * value.
     */
    private void getJoinList(final int tag) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));

        // The page number is sent as a string and read from the field at call time, so onLoadMore
        // must increment it before calling.
        params.put("pageNum", "" + pageNum);
        params.put("type", "3");

        Communications.stringGetRequest(true, params, "https://server.example:8989/user/get_join_list", getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                inVisibleLoading();
                int key = JSONUtil.getInt(response, "key");
                // Starts empty, so a key other than 1 leads to the no-data layer for tag 1, or to
                // appending nothing for tag 2.
                List<JoinOrderVO> list = new ArrayList<>();
                if (key == 1) {
                    // allPageNumber changes only on a successful answer, so a failed page keeps
                    // the previous total.
                    allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                    list = JSONUtil.fromJson(JSONUtil.getJSONArray(response, "list").toString(), new TypeToken<List<JoinOrderVO>>() {
                    }.getType());
                }

                refreshReclyerView(tag, list);
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                // Both indicators are stopped because the failed request may have come from either
                // gesture.
                mSwipeLayout.setRefreshing(false);
                mSwipeLayout.setLoading(false);
                if (tag == 2) {
                    // The page was not loaded: the next load-more asks for it again, and the rows
                    // already loaded stay shown.
                    pageNum--;
                    getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
                } else {
                    // A failed first load or refresh replaces the list area with the no-data
                    // layer. Tapping it retries through BaseFragment.onClick.
                    visibleNoData();
                }
            }

            @Override
            public void onUnLogin() {
                inVisibleLoading();
                getBaseActivity().showLoginSnackbar();
            }
        });
    }

    /**
     * Applies a page by tag, then sets the swipe mode by comparing the current page with the
     * server's page count.
     */
    private void refreshReclyerView(final int tag, List<JoinOrderVO> list) {
        BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
        switch (tag) {
            case 1:
                mSwipeLayout.setRefreshing(false);
                // An empty first page shows no-data and returns early, so the mode check below is
                // skipped and the mode stays unchanged.
                if (list.size() == 0) {
                    visibleNoData();
                    return;
                }
                adapter.setData(list);

                break;
            case 2:
                mSwipeLayout.setLoading(false);
                adapter.addItems(list);
                break;
        }

        // For example, pageNum 2 and allPageNumber 3 enable BOTH for another load-more. On page 3
        // it falls back to PULL_FROM_START.
        if (pageNum < allPageNumber) {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
        } else {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        }

    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request. onErrorResponse steps it back if the page fails.
        pageNum++;
        getJoinList(2);
    }

    @Override
    public void onClick(View v) {
        // Calls super, so the base retry buttons still reload.
        super.onClick(v);
    }

    @Override
    public void onDestroy() {
        // Cancels by the same class-name tag that getJoinList uses, so a late answer does not
        // reach a destroyed view.
        Communications.cancelRequest(getClass().getSimpleName());
        super.onDestroy();
    }
}
