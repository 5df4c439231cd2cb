/*
 * Lists the user's orders from myOrderList with the fixed type "2" in a paged, pull-to-refresh
 * list, each row holding a nested ListView of its order items and totals for the valid ones.
 * loadData starts from page 1 with a fresh time snapshot, onLoadMore requests the next page, and
 * every response updates time, datas and allPageNumber before refreshReclyerView redraws the list
 * and sets the swipe mode. Deleting an order goes through a confirmation dialog and then a POST,
 * which removes the row locally on success. The fragment is registered on EventBus from onCreate
 * to onDestroy, and a payment-success event with an order id reloads the list.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import org.json.JSONObject;

public class PaidFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {
    private final static String TAG = "NonPaymentFragment";
    LSwipeRefreshLayout mSwipeLayout;
    private RecyclerView recyclerView;
    /**
     * Current orders: a tag-1 response replaces the reference with the new list, and a tag-2
     * response appends to it. deleteOrder indexes it by adapter position.
     */
    private List<MyOrderVO> datas = new ArrayList<>();
    private int pageNum = 1;
    private int allPageNumber = 1;
    /**
     * Snapshot time in seconds, sent with every page request. loadData sets it from the device
     * clock (5,000 ms gives 5), and each response replaces it with the server's "time" value.
     */
    private long time;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy, so payment events can
        // reach the fragment for its whole lifetime.
        EventBus.getDefault().register(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);

        return super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);
    }


    @Override
    protected void initView(View rootView) {

        visibleLoading();
        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        // Unlike OrderSunedFragment, load-more is enabled from the start and only narrowed to
        // pull-only after the first response.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        final BaseAdapter adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {

                return new BaseViewHolder(
                        LayoutInflater.from(getActivity()).inflate(R.layout.item_my_order, parent, false),
                        new BaseViewHolder.Callbacks() {

                            @Override
                            public void bind(BaseViewHolder holder, Object data) {
                                final MyOrderVO bean = (MyOrderVO) data;
                                holder.setText(R.id.order_number, String.format(getString(R.string.order_number),bean.getOrder_id()));
                                ListView list = (ListView) holder.getView(R.id.child);
                                list.setHeaderDividersEnabled(false);
                                list.setFooterDividersEnabled(false);
                                // The nested list adapter is rebuilt on every bind from the
                                // order's own detail items, so a recycled row shows only the
                                // current order's items.
                                list.setAdapter(new CommonAdapter<OrderDetailVO>(getActivity(),bean.getOrderDetails(),R.layout.item_my_order_child) {
                                    @Override
                                    public void convert(ViewHolder helper, OrderDetailVO item) {
                                        helper.setNetImage(R.id.mall_image,item.getThumbnail(),3);
                                        // An enable value of 2 shows the plain goods name; any
                                        // other value uses the mall_name_two format around the
                                        // name.
                                        if (item.getEnable()==2){
                                            helper.setText(R.id.mall_name,item.getGood_name());
                                        }else {
                                            helper.setText(R.id.mall_name,String.format(getString(R.string.mall_name_two),item.getGood_name()));
                                        }
                                        helper.getView(R.id.mall_price).setVisibility(View.GONE);
                                        helper.setText(R.id.mall_purchase_count, String.format(getString(R.string.mall_count), "" + item.getNumber()));
                                        TextView order_invalid=(TextView)helper.getView(R.id.order_invalid);
                                        TextView mall_remain_person_time=(TextView)helper.getView(R.id.mall_remain_person_time);
                                        TextView order_money_good=(TextView)helper.getView(R.id.order_money_good);
                                        TextView order_invalid_hint=(TextView)helper.getView(R.id.order_invalid_hint);
                                        // An enable value of 1 shows only the invalid label. Any
                                        // other value shows the item's money, while the
                                        // remaining-person-time text is set but kept hidden.
                                        if (item.getEnable()==1){
                                            order_invalid.setVisibility(View.VISIBLE);
                                            order_invalid_hint.setVisibility(View.GONE);
                                            mall_remain_person_time.setVisibility(View.GONE);
                                            order_money_good.setVisibility(View.GONE);
                                        }else {
                                            mall_remain_person_time.setText(String.format(getString(R.string.remain_person_time),"" + item.getNumber()));
                                            order_money_good.setVisibility(View.VISIBLE);
                                            order_money_good.setText(String.format(getString(R.string.mall_price),""+item.getMoney()));
                                            order_invalid.setVisibility(View.GONE);
                                            order_invalid_hint.setVisibility(View.GONE);
                                            mall_remain_person_time.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                // count only the items that are still valid
                                int totalNum = 0;
                                // Only items with enable 2 count. For example, items (enable 2,
                                // number 3), (enable 1, number 5) and (enable 2, number 2) give
                                // totalNum 5, and a total of 0 hides both total views.
                                for (OrderDetailVO detailVO :
                                        bean.getOrderDetails()) {
                                    if (detailVO.getEnable()==2){
                                        totalNum = totalNum + detailVO.getNumber();
                                    }
                                }
                                TextView total_purchase_count=(TextView) holder.getView(R.id.total_purchase_count);
                                TextView total_money=(TextView) holder.getView(R.id.total_money);
                                if (totalNum>0){
                                    total_purchase_count.setText(String.format(getString(R.string.purchase_number),""+totalNum));
                                    total_money.setText(String.format(getString(R.string.total_money),bean.getPrice()));
                                    total_purchase_count.setVisibility(View.VISIBLE);
                                    total_money.setVisibility(View.VISIBLE);
                                    holder.getView(R.id.btn_pay).setVisibility(View.GONE);
                                }else{
                                    holder.getView(R.id.btn_pay).setVisibility(View.GONE);
                                    total_purchase_count.setVisibility(View.GONE);
                                    total_money.setVisibility(View.GONE);
                                }

                                holder.setItemChildViewClickListener(R.id.btn_pay, R.id.btn_delete_order);
                            }

                            @Override
                            public void onItemClick(View view, int position) {
                                // The clicked order comes from the adapter's data. deleteOrder
                                // later reads datas at the same position, so the two lists must
                                // stay in the same order.
                                final MyOrderVO bean=(MyOrderVO)getData(position);
                                switch (view.getId()) {
                                    case R.id.btn_pay:
                                        SettleResultVO settleResultVO =new SettleResultVO();
                                        settleResultVO.setOrderId(bean.getOrder_id());
                                        settleResultVO.setPrice(bean.getPrice());
                                        settleResultVO.setStatus(bean.getStatus());
                                        Intent intent0 = new Intent(getActivity(), PayingActivity.class);
                                        intent0.putExtra("settle", settleResultVO);
                                        startActivity(intent0);
                                        break;
                                    case R.id.btn_delete_order:

                                        // Deletion waits for the dialog: the positive button calls
                                        // deleteOrder with the clicked position, and the negative
                                        // button does nothing.
                                        DeleteOrderListDialogFragment newFragment = DeleteOrderListDialogFragment
                                                .newInstance("提示","确定要删除该订单么？", R.style.AppCompatAlertDialogStyle,new DeleteOrderListDialogFragment.OnDeleteOrderListListener() {
                                                    @Override
                                                    public void doPositiveClick() {
                                                        deleteOrder(position);
                                                    }
                                                    @Override
                                                    public void doNegativeClick() {

                                                    }
                                                });
                                        newFragment.show(getFragmentManager(), "dialog");

                                        break;
                                }

                            }

                        });

            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Every row, including the first, gets a top offset of item_divider_height_big and no
        // other margins.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, getActivity().getResources().getDimensionPixelSize(R.dimen.item_divider_height_big), 0, 0);
            }
        });
    }

    @Override
    protected void loadData() {
        pageNum = 1;
        // The current time is converted from milliseconds to whole seconds; the response then
        // replaces this value with the server's time.
        time = new Date().getTime() / 1000;
        getPayList(1);
    }

    private void deleteOrder(final int position) {
        getBaseActivity().showProgress(TAG);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
        // The delete URL ends with the order's getId() value, not the order_id shown in the row.
        String url = "https://api.example:8989/user/orders/" + datas.get(position).getId();
        Communications.stringPostRequest(true, hashMap, url, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                getBaseActivity().dismissProgerss();
                int key = JSONUtil.getInt(response, "key");
                // On key 1, the row is removed from datas and the adapter is told about that
                // single position; an emptied list switches to the no-data view. Any other key
                // shows the server's message instead.
                if (key == 1) {
                    getBaseActivity().showTost("订单已删除", Toast.LENGTH_SHORT);
                    datas.remove(position);
                    BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
                    adapter.notifyItemRemoved(position);
                    if (datas.size()==0){
                        visibleNoData();
                    }

                } else {
                    getBaseActivity().showTost(JSONUtil.getString(response, "message"), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onErrorResponse(String s) {
                // A network failure only closes the progress indicator; the list is left
                // unchanged.
                getBaseActivity().dismissProgerss();
            }

            @Override
            public void onUnLogin() {
                getBaseActivity().dismissProgerss();
                getBaseActivity().showLoginSnackbar();
            }
        });
    }

    private void getPayList(final int tag) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
        hashMap.put("pageNum", pageNum + "");
        hashMap.put("type", "2");
        hashMap.put("time", time + "");
        Communications.stringGetRequest(true, hashMap, "https://api.example:8989/user/myOrderList", getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                inVisibleLoading();
                // The no-data view is hidden before the result is checked; refreshReclyerView
                // shows it again if the first page turns out empty.
                inVisibleNoData();
                int key = JSONUtil.getInt(response, "key");
                // time is read from every response, whatever the key, so the next page request
                // carries the server's value.
                time = JSONUtil.getLong(response, "time");
                List<MyOrderVO> newDatas = new ArrayList<MyOrderVO>();
                if (key == 1) {
                    allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                    newDatas = JSONUtil.fromJson(JSONUtil.getJSONArray(response, "list").toString(),
                            new TypeToken<List<MyOrderVO>>() {
                            }.getType());
                    // Only on key 1 is datas changed. Otherwise newDatas stays empty, and an empty
                    // first page still ends in the no-data view.
                    if (tag == 1) datas = newDatas; else datas.addAll(newDatas);
                }

                refreshReclyerView(tag);

            }

            @Override
            public void onErrorResponse(String error) {
                mSwipeLayout.stopRefresh();
                if (tag == 2) {
                    // the page was not loaded, ask for it again next time
                    pageNum--;
                }
                // A failed request shows the no-network view, unlike OrderSunedFragment, which
                // shows the no-data view.
                visibleNoNetWork();
            }

            @Override
            public void onUnLogin() {
                getBaseActivity().showLoginSnackbar();
            }
        });
    }

    private void refreshReclyerView(int tag) {
        switch (tag) {
            case 1:
                mSwipeLayout.setRefreshing(false);
                // An empty first page shows the no-data view and returns early, so the swipe mode
                // stays as it was.
                if (datas.size() == 0) {
                    visibleNoData();
                    return;
                }
                BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
                // The list passed to the adapter is the same datas reference that tag-2 responses
                // later append to.
                adapter.setData(datas);
                break;
            case 2:
                mSwipeLayout.setLoading(false);
                // For tag 2, only datas is extended before this whole-list refresh; no new list is
                // handed to the adapter.
                recyclerView.getAdapter().notifyDataSetChanged();
                break;
        }

        // For example, with allPageNumber 4, pages 1 to 3 keep BOTH so load-more is still
        // possible, and page 4 switches back to PULL_FROM_START.
        if (pageNum < allPageNumber) {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
        } else {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onOrderPayEvent(OrderPaySuccessEvent event) {
        // Only an event that carries a non-empty orderId triggers a reload from page 1 with a new
        // time snapshot.
        if (!TextUtils.isEmpty(event.orderId)){
            loadData();
        }
    }
    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request; onErrorResponse decrements it again if the
        // load fails.
        pageNum++;
        getPayList(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The unregister matches the register in onCreate, so no events reach the fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
