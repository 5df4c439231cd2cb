/*
 * Lists the current user's ongoing join records page by page from get_join_list with type "2".
 * Each row shows a progress bar of joined count against price, and a click opens the goods detail
 * or re-adds the item to the shopping cart. initView builds the swipe layout and adapter. loadData
 * and onLoadMore share pageNum and allPageNumber and pass tag 1 (replace) or tag 2 (append) to
 * getJoinList, whose response goes through refreshReclyerView. That method then enables load-more
 * only while pages remain. All requests are tagged with the class's simple name so onDestroy can
 * cancel them.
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

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.activity.ShoppingCartActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.model.JoinOrderVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 夺宝记录——进行中
 */
public class OngoingFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {

    LSwipeRefreshLayout mSwipeLayout;
    private RecyclerView recyclerView;

    /**
     * Page asked for by the current or last request, starting at 1. onLoadMore raises it before
     * requesting, and a failed load-more lowers it again.
     */
    private int pageNum = 1;
    /**
     * Total page count from the server, updated only by a list response whose key is 1; compared
     * with pageNum to decide whether load-more stays available.
     */
    private int allPageNumber = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        // The inflated layout is handed to the base class as its container, and the view returned
        // is whatever the base class builds from it.
        return super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);
    }


    @Override
    protected void initView(View rootView) {
        // Loading view stays up until a response or login failure calls inVisibleLoading.
        visibleLoading();
        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        // Starts with pull-to-refresh only; refreshReclyerView switches to BOTH once a response
        // shows further pages.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        BaseAdapter adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_participation_record_ongoing, parent, false), new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(BaseViewHolder holder, Object data) {
                        JoinOrderVO bean = (JoinOrderVO) data;
                        holder.setNetImage(R.id.mall_image, bean.getThumbnail(), 3);
                        holder.setText(R.id.mall_name, String.format(getString(R.string.mall_name), bean.getNumber(), bean.getGood_name()));
                        // Price and joined count arrive as strings and are turned into ints here.
                        // Price doubles as the bar maximum: price 100 and joined 40 fill the bar
                        // to 40 and show 60 remaining.
                        int price = Utils.isInteger(bean.getGood_price());
                        int join_num = Utils.isInteger(bean.getJoin_number());
                        ProgressBar progress = (ProgressBar) holder.getView(R.id.pb_participation_person_time);
                        progress.setMax(price);
                        progress.setProgress(join_num);
                        holder.setText(R.id.mall_total_need_person_time, String.format(getString(R.string.need_num), price));
                        holder.setText(R.id.participation_person_time, String.format(getString(R.string.joined_num), join_num));
                        holder.setText(R.id.remain_person_time, String.format(getString(R.string.extra_num), price - join_num));
                        holder.setText(R.id.mall_my_participation_person_time, String.format(getString(R.string.my_join_num), bean.getUser_join_number()));
                        // Clicks on the row body and the repurchase button both come back through
                        // onItemClick with the clicked view and the row position.
                        holder.setItemChildViewClickListener(R.id.main, R.id.btn_repurchase);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        // The record is taken from the adapter's data at the clicked position, so
                        // it matches what the row shows.
                        BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
                        JoinOrderVO bean = (JoinOrderVO) adapter.getData(position);
                        switch (view.getId()) {
                            case R.id.main:
                                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                intent.putExtra("group_id", bean.getGroup_id());
                                intent.putExtra("good_id", bean.getGood_id());
                                startActivity(intent);
                                break;
                            case R.id.btn_repurchase:
                                add2Shopcart(bean.getGroup_id(), bean.getGood_id());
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

    /**
     * 加入购物车 请求
     */
    private void add2Shopcart(String group_id, String good_id) {

        // Progress dialog keyed by the class name; each of the three callbacks dismisses it.
        getBaseActivity().showProgress(getClass().getSimpleName());
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("group_id", group_id);
        params.put("good_id", good_id);
        Communications.stringRequestData(true, false, token, params, "https://api.example:8989/user/add_shop_carts", Request.Method.POST, getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                getBaseActivity().dismissProgerss();
                String key = JSONUtil.getString(response, "key");
                // The raised count is also saved as JSON under KEY_USER_INFO, so the stored user
                // info agrees with MyApplication.userInfo before the cart opens.
                if (key.equals("1035")) { // 加入成功，购物车数量加一

                    int cart_sum = MyApplication.userInfo.getCart_number();
                    MyApplication.userInfo.setCart_number(++cart_sum);
                    PreferencesUtils.putString(getActivity(), PreferencesUtils.KEY_USER_INFO, JSONUtil.toJson(MyApplication.userInfo).toString());
                    Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
                    startActivity(intent);
                } else if (key.equals("1034")) {

                    Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);

                    startActivity(intent);
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                getBaseActivity().dismissProgerss();
                getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
            }

            @Override
            public void onUnLogin() {
                getBaseActivity().dismissProgerss();
                getBaseActivity().showLoginSnackbar();
            }
        });
    }


    @Override
    protected void loadData() {
        // A refresh always restarts at page 1, and tag 1 makes the result replace the list.
        pageNum = 1;
        getJoinList(1);
    }

    /**
     * 查询我的 夺宝记录信息
     *
     * @param tag
     */
    private void getJoinList(final int tag) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        params.put("token", token);
        params.put("pageNum", pageNum + "");
        params.put("type", "2");
        // pageNum is sent as a string; the tag is captured so the callback knows whether to
        // replace or append.
        Communications.stringGetRequest(true, params, "https://api.example:8989/user/get_join_list", getClass().getSimpleName(), new RequestCallBack() {

            @Override
            public void onResponse(JSONObject response) {
                inVisibleLoading();
                int key = JSONUtil.getInt(response, "key");
                // Starts empty so a key other than 1 acts as an empty page: on a first-page load
                // it shows the no-data view, and on load-more it appends nothing.
                List<JoinOrderVO> list = new ArrayList<JoinOrderVO>();
                if (key == 1) {
                    allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                    JSONArray orderJSONArray = JSONUtil.getJSONArray(response, "list");
                    list = JSONUtil.fromJson(orderJSONArray.toString(), new TypeToken<List<JoinOrderVO>>() {
                    }.getType());
                }
                refreshReclyerView(tag, list);

            }

            @Override
            public void onErrorResponse(String errorInfo) {
                // Both indicators are stopped because a failure can come from either a refresh or
                // a load-more.
                mSwipeLayout.setRefreshing(false);
                mSwipeLayout.setLoading(false);
                if (tag == 2) {
                    // the page was not loaded, ask for it again next time; the loaded rows stay
                    pageNum--;
                    getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
                } else {
                    // A failed first-page load replaces the list with the no-data view.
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
     * Tag 1 replaces the data and tag 2 appends to it. The swipe mode is then set from the page
     * counts: pageNum 2 of 3 allows load-more, and pageNum 3 of 3 allows pull-to-refresh only. An
     * empty first page returns early and leaves the mode as it was.
     */
    private void refreshReclyerView(int tag, List<JoinOrderVO> list) {
        BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
        switch (tag) {
            case 1:
                mSwipeLayout.setRefreshing(false);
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
        // Page is raised before the request so getJoinList sends the next page number.
        pageNum++;
        getJoinList(2);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onDestroy() {
        // Cancels every pending request tagged with this class name, both list and cart requests,
        // before the fragment goes away.
        Communications.cancelRequest(getClass().getSimpleName());
        super.onDestroy();
    }
}
