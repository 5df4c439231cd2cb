/*
 * Shows the user's pending orders as cards in a pull-to-refresh, load-more list, and lets each
 * order be paid or deleted. loadData resets the page counter and a time snapshot, then getPayList
 * requests a page. refreshReclyerView replaces or appends those orders in datas and turns
 * load-more on or off by page count. The pay button opens PayingActivity. The delete button
 * confirms in a dialog before deleteOrder posts to the server. The fragment is registered on
 * EventBus from onCreate to onDestroy, so a payment-success event removes the paid order from the
 * adapter.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.PayingActivity;
import com.telvivo.sztw.adapter.CommonAdapter;
import com.telvivo.sztw.adapter.ViewHolder;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.eventbus.OrderPaySuccessEvent;
import com.telvivo.sztw.fragment.dialogfragment.DeleteOrderListDialogFragment;
import com.telvivo.sztw.model.MyOrderVO;
import com.telvivo.sztw.model.OrderDetailVO;
import com.telvivo.sztw.model.SettleResultVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待支付
 */
public class NonPaymentFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {
    /**
     * Set in initView; its mode decides whether load-more is offered, and its refresh or loading
     * state is cleared when a response or error arrives.
     */
    LSwipeRefreshLayout mSwipeLayout;
    private RecyclerView recyclerView;
    /**
     * Orders loaded so far across all pages. It is replaced on a refresh, appended on load-more,
     * and shortened by deleteOrder.
     */
    private List<MyOrderVO> datas = new ArrayList<>();
    private static final String TAG = "NonPaymentFragment";
    /**
     * 1-based page sent with each list request. onLoadMore raises it before requesting, and a
     * failed load-more lowers it again.
     */
    private int pageNum = 1;
    /**
     * Page count reported by the server; once pageNum reaches it, load-more is switched off.
     */
    private int allPageNumber = 1;
    /**
     * Seconds since the epoch, taken when a refresh starts and sent with every page request. It is
     * then overwritten by the "time" field of each response, whether or not the response
     * succeeded.
     */
    private long time;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so payment events reach this fragment for
        // its whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        // The inflated layout is given to the base class as its container argument, and the view
        // the base class returns is used.
        return super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);
    }

    /**
     * 子类初始化view
     */
    @Override
    protected void initView(View rootView) {
        // Shows the loading state until the first list response calls inVisibleLoading.
        visibleLoading();
        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        // Starts with both pull-to-refresh and load-more; refreshReclyerView narrows this once the
        // page count is known.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_my_order,
                        parent, false), new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(final BaseViewHolder holder, Object data) {
                        final MyOrderVO bean = (MyOrderVO) data;
                        holder.setText(R.id.order_number, String.format(getString(R.string.order_number), bean.getOrder_id()));
                        ListView list = holder.getView(R.id.child);
                        list.setHeaderDividersEnabled(false);//去除 头分割线
                        list.setFooterDividersEnabled(false);//去除 尾分割线
                        // Each order card gets its own adapter over that order's detail items,
                        // rebuilt every time the card is bound.
                        list.setAdapter(new CommonAdapter<OrderDetailVO>(getActivity(), bean.getOrderDetails(), R.layout.item_my_order_child) {
                            @Override
                            public void convert(ViewHolder helper, OrderDetailVO item) {
                                helper.setNetImage(R.id.mall_image, item.getThumbnail(), 3);
                                // Only enable value 2 shows the plain goods name; any other value
                                // uses the mall_name_two format.
                                if (item.getEnable() == 2) {
                                    helper.setText(R.id.mall_name, item.getGood_name());
                                } else {
                                    helper.setText(R.id.mall_name, String.format(getString(R.string.mall_name_two), item.getGood_name()));
                                }
                                helper.getView(R.id.mall_price).setVisibility(View.GONE);
                                helper.setText(R.id.mall_purchase_count, String.format(getString(R.string.mall_count), (item.getNumber() + "")));
                                TextView order_invalid = helper.getView(R.id.order_invalid);
                                TextView mall_remain_person_time = helper.getView(R.id.mall_remain_person_time);
                                TextView order_money_good = helper.getView(R.id.order_money_good);
                                TextView order_invalid_hint = helper.getView(R.id.order_invalid_hint);
                                // Enable value 1 shows only the invalid marker. Every other value
                                // leaves only the money text visible; the remaining-count text is
                                // filled in but then hidden.
                                if (item.getEnable() == 1) {
                                    order_invalid.setVisibility(View.VISIBLE);
                                    order_invalid_hint.setVisibility(View.GONE);
                                    mall_remain_person_time.setVisibility(View.GONE);
                                    order_money_good.setVisibility(View.GONE);
                                } else {
                                    mall_remain_person_time.setText(String.format(getString(R.string.remain_person_time), (item.getNumber() + "")));
                                    order_money_good.setVisibility(View.VISIBLE);
                                    order_money_good.setText(String.format(getString(R.string.mall_price), (item.getMoney() + "")));
                                    order_invalid.setVisibility(View.GONE);
                                    order_invalid_hint.setVisibility(View.GONE);
                                    mall_remain_person_time.setVisibility(View.GONE);
                                }
                            }
                        });
                        // Counts only items with enable value 2. For example, details of 3 units
                        // (enable 2) and 2 units (enable 1) give totalNum 3.
                        int totalNum = 0;
                        for (OrderDetailVO vo : bean.getOrderDetails()) {
                            if (vo.getEnable() == 2)
                                totalNum += vo.getNumber();
                        }
                        TextView total_purchase_count = holder.getView(R.id.total_purchase_count);
                        TextView total_money = holder.getView(R.id.total_money);

                        // With no payable units, the pay button and both totals are hidden.
                        // Otherwise the total shown is the order's own price, not a sum of the
                        // items.
                        if (totalNum > 0) {
                            total_purchase_count.setText(String.format(getString(R.string.purchase_number), totalNum + ""));
                            total_money.setText(String.format(getString(R.string.total_money), bean.getPrice()));
                            total_purchase_count.setVisibility(View.VISIBLE);
                            total_money.setVisibility(View.VISIBLE);
                            holder.getView(R.id.btn_pay).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.btn_pay).setVisibility(View.GONE);
                            total_purchase_count.setVisibility(View.GONE);
                            total_money.setVisibility(View.GONE);
                        }
                        // Routes taps on the pay and delete buttons to onItemClick below.
                        holder.setItemChildViewClickListener(R.id.btn_pay, R.id.btn_delete_order);
                    }

                    @Override
                    public void onItemClick(View view, final int position) {
                        MyOrderVO bean = (MyOrderVO) getData(position);
                        switch (view.getId()) {
                            // Hands the order id, price and status to PayingActivity as the
                            // "settle" extra. Removal from this list happens later, through
                            // onOrderPayEvent.
                            case R.id.btn_pay:
                                //点击马上购买执行
                                SettleResultVO settele = new SettleResultVO();
                                settele.setOrderId(bean.getOrder_id());
                                settele.setPrice(bean.getPrice());
                                settele.setStatus(bean.getStatus());
                                Intent intent = new Intent(getActivity(), PayingActivity.class);
                                intent.putExtra("settle", settele);
                                startActivity(intent);
                                break;
                            case R.id.btn_delete_order:
                                DeleteOrderListDialogFragment newFragment = DeleteOrderListDialogFragment.newInstance("提示",
                                        "确定要删除该订单么？", R.style.AppCompatAlertDialogStyle, new DeleteOrderListDialogFragment.OnDeleteOrderListListener() {
                                            @Override
                                            public void doPositiveClick() {
                                                // The adapter position captured at click time is
                                                // used once the user confirms.
                                                deleteOrder(position);
                                            }

                                            @Override
                                            public void doNegativeClick() {
                                            }
                                        });
                                // Show the Alert Dialog fragment
                                newFragment.show(getFragmentManager(), "dialog");
                                break;
                        }
                    }
                });
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 每项顶部留出分隔间距
                outRect.set(0, getActivity().getResources().getDimensionPixelSize(R.dimen.item_divider_height_big), 0, 0);
            }
        });
    }

    /**
     * 加载项目外部数据用此方法
     */
    @Override
    protected void loadData() {
        // Converts milliseconds to whole seconds for the request's time parameter.
        time = new Date().getTime()/1000;
        pageNum = 1;
        // Tag 1 marks a first-page load, so refreshReclyerView replaces the list instead of
        // appending.
        getPayList(1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void deleteOrder(final int position) {
        getBaseActivity().showProgress(TAG);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
        // The URL is built from the item's getId, not from the order_id shown on the card.
        String url = "https://api.example:8989/user/orders/" + datas.get(position).getId();
        Communications.stringPostRequest(true, params, url, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                getBaseActivity().dismissProgerss();
                int key = JSONUtil.getInt(response, "key");
                // Only a key of 1 counts as deleted. Any other key shows the server's message and
                // leaves the list unchanged.
                if (key == 1) {
                    getBaseActivity().showTost("订单已删除", Toast.LENGTH_SHORT);
                    datas.remove(position);
                    BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
                    // Removes the row from datas and the adapter at the same position, so the
                    // RecyclerView animates just that row. If the last order is gone, the no-data
                    // view is shown.
                    adapter.notifyItemRemoved(position);
                    if (datas.size() == 0) {
                        visibleNoData();
                    }
                } else {
                    getBaseActivity().showTost(JSONUtil.getString(response, "message"), Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onErrorResponse(String errorInfo) {
                // On a network error the progress dialog is closed with no message, and the order
                // stays in the list.
                getBaseActivity().dismissProgerss();
            }

            @Override
            public void onUnLogin() {
                getBaseActivity().dismissProgerss();
                getBaseActivity().showLoginSnackbar();
            }
        });
    }

    /**
     * 获取订单列表
     */
    private void getPayList(final int tag) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
        params.put("pageNum", (pageNum + ""));
        params.put("type", "1");
        params.put("time", (time + ""));
        Communications.stringGetRequest(true, params, "https://api.example:8989/user/myOrderList", getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                // Clears the loading and no-data views before the result is applied; an empty
                // result shows no-data again in refreshReclyerView.
                inVisibleLoading();
                inVisibleNoData();
                List<MyOrderVO> list = new ArrayList<MyOrderVO>();
                int key = JSONUtil.getInt(response, "key");
                time = JSONUtil.getLong(response, "time");
                // When key is not 1, list stays empty, so a refresh shows no-data and a load-more
                // appends nothing.
                if (key == 1) {
                    allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                    JSONArray arr = JSONUtil.getJSONArray(response, "list");
                    list = JSONUtil.fromJson(arr.toString(), new TypeToken<List<MyOrderVO>>() {
                    }.getType());
                }
                refreshReclyerView(tag, list);
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                mSwipeLayout.stopRefresh();
                if (tag == 2) {
                    // the page was not loaded, ask for it again next time
                    pageNum--;
                }
                // Both refresh and load-more failures switch to the no-network view.
                visibleNoNetWork();
            }

            @Override
            public void onUnLogin() {
                // Only the login prompt is shown; the loading and refresh indicators are left as
                // they were.
                getBaseActivity().showLoginSnackbar();
            }
        });
    }

    /**
     * 对返回数据进行分类处理
     *
     * @param tag  请求标志 1 为首次加载
     * @param list 返回数据
     */
    private void refreshReclyerView(int tag, List<MyOrderVO> list) {
        BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
        switch (tag) {
            case 1:
                mSwipeLayout.setRefreshing(false);
                // An empty first page returns before the mode update. datas and the adapter keep
                // their previous contents behind the no-data view.
                if (list.size() == 0) {
                    visibleNoData();
                    return;
                }
                datas.clear();
                datas.addAll(list);
                adapter.setData(datas);
                break;
            case 2:
                mSwipeLayout.setLoading(false);
                datas.addAll(list);
                adapter.setData(datas);
                break;
        }
        // With allPageNumber 3, load-more stays enabled after pages 1 and 2. After page 3, pageNum
        // equals 3, so only pull-to-refresh remains.
        if (pageNum < allPageNumber) {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
        } else {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        }
    }

    /**
     * 订单支付成功，删除本地订单记录
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onOrderPayEvent(OrderPaySuccessEvent event) {
        BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
        List<MyOrderVO> orderDatas = adapter.getData();
        for (int i = 0; i < orderDatas.size(); i++) {
            // Compares from the list item's side and stops at the first matching order id. That
            // one row is removed through the adapter rather than through datas.
            if (orderDatas.get(i).getOrder_id().equals(event.orderId)) {
                adapter.removeData(i);
                break;
            }
        }
    }


    @Override
    public void onRefresh() {
        // A refresh starts over from page 1 with a new time snapshot.
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Increments before the request so getPayList sends the next page; onErrorResponse rolls
        // this back for tag 2.
        pageNum++;
        getPayList(2);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the event bus from delivering events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
