/*
 * Builds the mall home tab, which shows a horizontal strip of at most five newest recommended
 * goods above a grid of goods modules. loadData and pull-to-refresh both fire two independent GET
 * requests, getNewest and getGoodModel. Each response sets its own flags, and the loading view is
 * hidden only after both requests have answered. The no-data view appears only when both lists
 * came back empty. A cart button shows a badge count from MyApplication.userInfo and asks for
 * login when no token is saved, and the options menu opens search or the latest announcements.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.GoodsAnnouncementLatestActivity;
import com.telvivo.sztw.activity.GoodsClassificationActivity;
import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.activity.GoodsRecommendActivity;
import com.telvivo.sztw.activity.SearchableActivity;
import com.telvivo.sztw.activity.ShoppingCartActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.adapter.base.CommonAdapter;
import com.telvivo.sztw.adapter.base.ViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.model.GoodModleVO;
import com.telvivo.sztw.model.GoodRecommendVO;
import com.telvivo.sztw.util.AppTypeUtil;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallFragment extends BaseFragment implements View.OnClickListener, LSwipeRefreshLayout.SwipeRefreshListener {

    private static final String TAG = "MallFragment";

    private RecyclerView recyclerView;
    private LSwipeRefreshLayout mSwipeLayout;
    /**
     * Request time in whole seconds, computed once in loadData and sent with getNewest; for
     * example 12345678 ms becomes 12345. Refreshes reuse the same value.
     */
    private long time;
    private GridView mGv_goods;
    private ImageView cart_btn;
    private TextView goodNumTextView;
    /**
     * Replaced wholesale by each successful getNewest. Item clicks index into this field, so it
     * must hold the same list the strip adapter was given.
     */
    private List<GoodRecommendVO> newestDatas = new ArrayList<>();
    /**
     * Set true when the module request has answered; checked together with requestNewest before
     * hiding the loading view.
     */
    private boolean requestModel = false;
    private boolean requestNewest = false;
    /**
     * Reset at the start of each request and set when that request yields no items; both must be
     * true for the no-data view.
     */
    private boolean newestEmpty = false;
    private boolean modelEmpty = false;

    @Override
    protected void initView(View rootView) {
        // Shows the loading state before any data request starts; it is hidden only when both
        // responses have arrived.
        visibleLoading();
        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        cart_btn = (ImageView) rootView.findViewById(R.id.cart_btn);
        goodNumTextView = (TextView)rootView.findViewById(R.id.good_num);
        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        // Only pull-down refresh is enabled, which is why onLoadMore is never needed.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_announcement_goods);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Items bind only the thumbnail and the goods name, and the state icon is always hidden;
        // data arrives later through showReclyerView.
        recyclerView.setAdapter(new BaseAdapter(getActivity()) {
            @Override

            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_goods_announcement, parent, false), new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(BaseViewHolder holder, Object data) {
                        GoodRecommendVO goodRecommendVO = ((GoodRecommendVO) data);
                        holder.setNetImage(R.id.iv_announcement_goods, goodRecommendVO.getThumbnail(), 3);
                        ImageView announcement_state = (ImageView) holder.getView(R.id.iv_announcement_state);
                        announcement_state.setVisibility(View.GONE);
                        TextView text = (TextView) holder.getView(R.id.tv_announcement_state);
                        StringBuilder sb = new StringBuilder();
                        String name = goodRecommendVO.getGood_name();
                        sb.append(name);
                        SpannableStringBuilder style = new SpannableStringBuilder(sb);
                        text.setText(style);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        // The click position is looked up in newestDatas, which matches the
                        // adapter's data because showReclyerView passes that same list.
                        GoodRecommendVO bean = newestDatas.get(position);
                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                        intent.putExtra("good_id", bean.getGood_id());
                        startActivity(intent);
                    }
                });
            }

        });
        // Gives every item a left gap and adds a right gap only to the last one, so the strip has
        // equal margins at both ends. With 3 items, only position 2 gets the right offset.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view); // item position
                outRect.set(getResources().getDimensionPixelOffset(R.dimen.item_divider_height_big),
                        0, position == parent.getAdapter().getItemCount()-1 ? getResources().getDimensionPixelOffset(R.dimen.item_divider_height_big):0, 0);
            }
        });
        mGv_goods = (GridView) rootView.findViewById(R.id.gv_goods);
        // Starts with an empty list; showGridView fills it once the module request succeeds.
        mGv_goods.setAdapter(new CommonAdapter<GoodModleVO>(getActivity(), new ArrayList<GoodModleVO>(), R.layout.item_goods_modle) {
            @Override
            public void convert(ViewHolder helper, GoodModleVO item) {
                helper.setImageUrl(R.id.iv_all_goods, item.getBack_img(), 3);
                helper.setImageUrl(R.id.iv_all_goods_category, item.getIcon_img(), 3);
                helper.setText(R.id.tv_all_goods_category, item.getTitle());
                helper.setText(R.id.tv_all_goods_subject, item.getInfo());

            }
        });

        mGv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked module is read back from the adapter, and its id is passed on as
                // good_type.
                CommonAdapter adapter = (CommonAdapter) parent.getAdapter();
                GoodModleVO bean = (GoodModleVO) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), GoodsClassificationActivity.class);
                intent.putExtra("good_type", bean.getId());
                startActivity(intent);

            }
        });
    }


    @Override
    protected void loadData() {
        // Converts milliseconds to seconds before both requests start, so getNewest sends this
        // value.
        time = new Date().getTime() / 1000;
        getNewest();
        getGoodModel();
    }

    @Override
    protected void setListener() {
        ViewGroup viewGroup = (ViewGroup) getView().findViewById(R.id.layout_announcement_latest);
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GoodsRecommendActivity.class);
                // An empty good_type opens the recommendation list with no type filter.
                intent.putExtra("good_type", "");
                startActivity(intent);
            }
        });
        getView().findViewById(R.id.cart_btn).setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so the host calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mall, container, false);
        // The base class's return value is ignored, and the inflated layout itself is returned.
        super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
        return view;
    }

    /**
     * Requests page 1 of recommendations for the saved time. With key 1 and a non-empty list, the
     * list is parsed, trimmed to its first five items and shown; any other key or an empty list
     * marks this side empty. For example, 8 items keep indices 0–4.
     */
    private void getNewest() {
        newestEmpty = false;
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNum", "1");
        params.put("time", time + "");
        Communications.stringGetRequest(false, params, "https://shop.example:8989/good_recommend", TAG,
                new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requestNewest = true;
                        int key = JSONUtil.getInt(response, "key");
                        switch (key) {
                            case 1:
                                JSONArray list = JSONUtil.getJSONArray(response, "list");
                                if (list != null && list.length() > 0) {
                                    newestDatas = JSONUtil.fromJson(list.toString(), new TypeToken<List<GoodRecommendVO>>() {
                                    }.getType());
                                    if (newestDatas.size() > 5) {
                                        // subList returns a view over the parsed list, and that
                                        // view becomes the data for both the adapter and click
                                        // lookups.
                                        newestDatas = newestDatas.subList(0, 5);
                                    }
                                    showReclyerView();
                                } else {
                                    newestEmpty = true;
                                }
                                break;
                            default:
                                newestEmpty = true;
                                break;
                        }
                        // Whichever response arrives second hides the loading view, since both
                        // flags must be set.
                        if (requestModel && requestNewest) {
                            inVisibleLoading();
                        }
                        if (newestEmpty && modelEmpty) {
                            visibleNoData();
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        // Errors neither set requestNewest nor the empty flag; they switch to the
                        // no-network view.
                        visibleNoNetWork();
                        getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onUnLogin() {

                    }
                });

    }

    /**
     * Loads the goods modules with no parameters. It mirrors getNewest, except that it also stops
     * the pull-to-refresh spinner when its response arrives.
     */
    private void getGoodModel() {
        modelEmpty = false;
        HashMap<String, Object> params = new HashMap<>();
        Communications.stringGetRequest(false, params, "https://shop.example:8989/module", TAG,
                new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requestModel = true;
                        // Only this response stops the spinner, so after a refresh the indicator
                        // ends when the module request answers, whatever the timing of getNewest.
                        mSwipeLayout.setRefreshing(false);
                        int key = JSONUtil.getInt(response, "key");
                        switch (key) {
                            case 1:
                                JSONArray list = JSONUtil.getJSONArray(response, "list");
                                if (list != null && list.length() > 0) {
                                    List<GoodModleVO> goodModles = JSONUtil.fromJson(list.toString(), new TypeToken<List<GoodModleVO>>() {
                                    }.getType());
                                    showGridView(goodModles);
                                } else {
                                    modelEmpty = true;
                                }
                                break;
                            default:
                                modelEmpty = true;
                                break;
                        }
                        if (requestModel && requestNewest) {
                            inVisibleLoading();
                        }
                        if (newestEmpty && modelEmpty) {
                            visibleNoData();
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        visibleNoNetWork();
                        getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onUnLogin() {
                    }
                });

    }

    /**
     * Runs the sortNewest hook before handing newestDatas to the strip adapter.
     */
    private void showReclyerView() {
        sortNewest();
        BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
        adapter.setData(newestDatas);
    }

    private void showGridView(List<GoodModleVO> datas) {
        CommonAdapter adapter = (CommonAdapter) mGv_goods.getAdapter();
        adapter.onDateChange(datas);
    }

    /**
     * Left empty here and protected, so the newest list is shown in server order unless a subclass
     * overrides it.
     */
    protected void sortNewest() {

    }

    /**
     * Shows the badge with the cart count when it is above zero and hides it at zero; for example,
     * 3 shows "3". It does nothing before login sets userInfo or before the view is bound.
     */
    public void setCartSum(){
        if (MyApplication.userInfo != null && goodNumTextView != null) {
            if (MyApplication.userInfo.getCart_number()>0){
                goodNumTextView.setVisibility(View.VISIBLE);
                goodNumTextView.setText(MyApplication.userInfo.getCart_number()+"");
            }else goodNumTextView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {

        // With no saved token, the cart button shows a login prompt and the base click handling is
        // skipped.
        if (v.getId() == R.id.cart_btn && Utils.isEmpty(PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN)))
            showUnloginSnackbar();
        else {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.cart_btn:
                    startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
    }

    /**
     * Search opens with the goods search type and a fade-in animation; every branch still returns
     * the base class's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            Intent intent = new Intent(getActivity(), SearchableActivity.class);
            intent.putExtra("SEARCH_TYPE", AppTypeUtil.SEARCH_TYPE.SEARCH_GOOD.toString());
            startActivity(intent);
            getActivity().overridePendingTransition(0, R.anim.fade_in);
        } else if (id == R.id.action_announcement_latest) {
            startActivity(new Intent(getActivity(), GoodsAnnouncementLatestActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Cancels every request tagged with this fragment's TAG before the fragment is torn down.
        Communications.cancelRequest(TAG);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart badge each time the tab returns, picking up any userInfo saved by
        // login.
        setCartSum();
    }
    /**
     * Re-runs both requests with the original time and without resetting requestNewest or
     * requestModel.
     */
    @Override
    public void onRefresh() {
        getNewest();
        getGoodModel();
    }

    @Override
    public void onLoadMore() {

    }
}
