/*
 * Shows goods of one category in a two-column grid that is fetched page by page, with
 * pull-to-refresh and load-more, and lets a logged-in user add a good to the cart. loadData resets
 * the page and the time snapshot, getGoodList requests a page, and refreshList replaces or appends
 * rows and turns load-more on only while pages remain. onLoadMore raises pageNum before
 * requesting, and the error path lowers it again. add2Shopcart posts with the stored token, and on
 * success raises the shared MyApplication.userInfo cart count, stores it and updates the badge,
 * which onResume also rereads.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import com.telvivo.sztw.model.GoodVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品分类：某一类商品（good_type 为 "" 时为全部商品）的两列网格，可翻页，可加入购物车
 */
public class GoodsClassificationFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {
    private static final String TAG = "GoodsClassificationFragment";

    private RecyclerView recyclerView;
    private LSwipeRefreshLayout swipeRefreshLayout;
    private TextView goodNumTextView;
    /**
     * 商品类别ID，来自 intent 的 good_type
     */
    private String good_type;
    /**
     * Seconds-since-epoch snapshot sent with every page request; loadData sets it, and each
     * successful reply replaces it with the server's value, so later pages share one snapshot
     * until the next refresh.
     */
    private long time;
    /**
     * The page being requested, starting at 1.
     */
    private int pageNum = 1;
    /**
     * Page count from the last successful reply; refreshList compares it with pageNum to decide
     * whether load-more stays available.
     */
    private int allPageNumber = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_good_result, container, false);
        // The value returned by super is ignored and the inflated layout itself is returned.
        super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
        return view;
    }

    @Override
    protected void getIntentData() {
        // A missing extra becomes an empty string, which stands for all goods.
        good_type = getActivity().getIntent().getStringExtra("good_type");
        if (good_type == null) {
            good_type = "";
        }
    }

    @Override
    protected void initView(View rootView) {
        visibleLoading();
        goodNumTextView = (TextView) rootView.findViewById(R.id.good_num);
        rootView.findViewById(R.id.cart_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored token counts as logged out; the cart screen opens only with a
                // token.
                if (Utils.isEmpty(PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN))) {
                    showUnloginSnackbar();
                } else {
                    startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                }
            }
        });
        swipeRefreshLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        swipeRefreshLayout.setSwipeRefreshListener(this);
        // Only pull-to-refresh at first; refreshList enables load-more once it knows more pages
        // exist.
        swipeRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // two-column grid: wider spacing on the outer edges and above the first row
                int pos = parent.getChildAdapterPosition(view);
                // Example: position 0 (left column, first row) gets big left and top and small
                // right; position 3 (right column, second row) gets small left and top and big
                // right.
                int small = getResources().getDimensionPixelSize(R.dimen.item_divider_height_4dp);
                int big = getResources().getDimensionPixelSize(R.dimen.item_divider_height_big);
                outRect.left = pos % 2 == 0 ? big : small;
                outRect.top = pos < 2 ? big : small;
                outRect.right = pos % 2 == 0 ? small : big;
                outRect.bottom = small;
            }
        });
        recyclerView.setAdapter(new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_goods_classification, parent, false), new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(BaseViewHolder holder, Object data) {
                        final GoodVO item = (GoodVO) data;
                        // The thumbnail is a path that is appended to the shop server's base
                        // address.
                        holder.setNetImage(R.id.iv_goods_pic, "https://shop.example:8989" + item.getThumbnail(), 3);
                        holder.setText(R.id.tv_goods_subject, item.getGood_name());
                        int price = Utils.isInteger(item.getGood_price());
                        int joined = Utils.isInteger(item.getJoin_number());
                        ProgressBar progress = holder.getView(R.id.progressbar);
                        // The bar's maximum is the price and its progress the join count, so a
                        // price of 100 with 25 joined shows a quarter filled.
                        progress.setMax(price);
                        progress.setProgress(joined);
                        holder.setText(R.id.tv_goods_person_time, "￥" + price);
                        holder.setText(R.id.tv_goods_category, "参与:" + joined);
                        holder.getView(R.id.ib_goods_purchase).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same login check as the cart button; only a user with a token
                                // can add to the cart.
                                if (Utils.isEmpty(PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN))) {
                                    showUnloginSnackbar();
                                } else {
                                    add2Shopcart(item.getGood_id());
                                }
                            }
                        });
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        // The good is read from the adapter at the tapped position, and its id
                        // goes to the detail screen as the good_id extra.
                        BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
                        GoodVO bean = (GoodVO) adapter.getData(position);
                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                        intent.putExtra("good_id", bean.getGood_id());
                        startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    protected void loadData() {
        // A refresh always restarts at page 1 with a new time snapshot.
        pageNum = 1;
        time = new Date().getTime() / 1000;
        getGoodList(1);
    }

    /**
     * 请求商品列表
     *
     * @param tag 1：首次加载或刷新，2：加载更多
     */
    private void getGoodList(final int tag) {
        HashMap<String, Object> params = new HashMap<>();
        // The category, page and time snapshot together select the page; an empty good_type asks
        // for every category.
        params.put("good_type", good_type);
        params.put("pageNum", pageNum);
        params.put("time", time);
        Communications.stringGetRequest(false, params, "https://shop.example:8989/good_list", TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                // Only key 1 is parsed; any other key yields an empty list, which on a first load
                // shows the no-data view and on load-more appends nothing.
                int key = JSONUtil.getInt(response, "key");
                List<GoodVO> datas = new ArrayList<>();
                if (key == 1) {
                    datas = JSONUtil.fromJson(JSONUtil.getJSONArray(response, "list").toString(), new TypeToken<List<GoodVO>>() {
                    }.getType());
                    // The server's time and page count are kept only on success, so a failed reply
                    // leaves the previous values in place.
                    time = JSONUtil.getLong(response, "time");
                    allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                }
                refreshList(tag, datas);
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                // Both the refresh and load-more indicators are stopped, because either kind of
                // request can fail.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setLoading(false);
                getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
                // onLoadMore raised pageNum before the request, so stepping it back lets the next
                // load-more ask for the same page.
                if (tag == 2) {
                    // the page was not loaded, ask for it again next time
                    pageNum--;
                } else {
                    // A failed first load or refresh shows the no-network view in place of the
                    // list.
                    visibleNoNetWork();
                }
            }

            @Override
            public void onUnLogin() {
            }
        });
    }

    /**
     * 显示商品：首页替换列表，之后的页追加到末尾
     */
    private void refreshList(int tag, List<GoodVO> datas) {
        BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
        switch (tag) {
            // tag 1 replaces the whole list; an empty result shows no-data, otherwise every status
            // view is hidden.
            case 1:
                swipeRefreshLayout.setRefreshing(false);
                adapter.setData(datas);
                if (datas.size() == 0) {
                    visibleNoData();
                } else {
                    inVisibleLoading();
                    inVisibleNoData();
                    inVisibleNoNetWork();
                }
                break;
            // tag 2 appends the new page after the rows already shown.
            case 2:
                swipeRefreshLayout.setLoading(false);
                adapter.addItems(datas);
                break;
        }
        // Load-more is offered only while pages remain; for example, with allPageNumber 3,
        // load-more turns off after page 3.
        if (pageNum < allPageNumber) {
            swipeRefreshLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
        } else {
            swipeRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        }
    }

    /**
     * 加入购物车，成功后购物车数量加一
     *
     * @param good_id 商品ID
     */
    private void add2Shopcart(String good_id) {
        // A progress dialog is opened here, and every callback below closes it.
        getBaseActivity().showProgress(TAG);
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        HashMap<String, Object> params = new HashMap<>();
        params.put("good_id", good_id);
        Communications.stringRequestData(true, false, token, params, "https://shop.example:8989/user/add_shop_carts", Request.Method.POST, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                getBaseActivity().dismissProgerss();
                String key = JSONUtil.getString(response, "key");
                // Only the key string 1035 is handled as success; for any other key the server's
                // message is shown if it is not empty.
                if (key.equals("1035")) {
                    getBaseActivity().showTost("已经成功加入购物车", Toast.LENGTH_SHORT);
                    // The cached cart count is raised locally rather than read again from the
                    // server.
                    int cart_sum = MyApplication.userInfo.getCart_number();
                    MyApplication.userInfo.setCart_number(++cart_sum);
                    // The whole user object is written back to preferences as JSON, so the new
                    // count survives a restart.
                    PreferencesUtils.putString(getActivity(), PreferencesUtils.KEY_USER_INFO, JSONUtil.toJson(MyApplication.userInfo).toString());
                    setCartSum();
                } else {
                    String message = JSONUtil.getString(response, "message");
                    if (!Utils.isEmpty(message)) {
                        getBaseActivity().showTost(message, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                getBaseActivity().dismissProgerss();
                getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
            }

            // A rejected token closes the dialog and offers the login prompt.
            @Override
            public void onUnLogin() {
                getBaseActivity().dismissProgerss();
                getBaseActivity().showLoginSnackbar();
            }
        });
    }

    /**
     * 购物车角标：数量为0时隐藏
     */
    public void setCartSum() {
        // Does nothing until the user info and the badge view both exist; a count of 0 hides the
        // badge.
        if (MyApplication.userInfo != null && goodNumTextView != null) {
            if (MyApplication.userInfo.getCart_number() > 0) {
                goodNumTextView.setVisibility(View.VISIBLE);
                goodNumTextView.setText(MyApplication.userInfo.getCart_number() + "");
            } else {
                goodNumTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is refreshed on every resume because the cart count lives in shared
        // MyApplication.userInfo state that other screens can change.
        setCartSum();
    }

    @Override
    public void onDestroy() {
        // Cancels the pending list and cart requests, which are all tagged with TAG, so their
        // callbacks do not run on a destroyed fragment.
        Communications.cancelRequest(TAG);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh is the same as a first load: page 1, new time snapshot, list replaced.
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request; if the request fails, onErrorResponse
        // steps it back.
        pageNum++;
        getGoodList(2);
    }
}
