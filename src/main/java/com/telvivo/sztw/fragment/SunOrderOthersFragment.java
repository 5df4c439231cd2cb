/*
 * Shows another user's order-sharing posts as a paged list inside PersonalCenterOthersActivity,
 * whose mUserId picks the user. loadData resets paging and records the current time, then
 * getOtherShareList fetches a page and hands the parsed posts to refreshReclyerView.
 * refreshReclyerView either replaces the list (tag 1) or appends to it (tag 2). onLoadMore
 * advances pageNum before fetching, and the failure path steps it back. Pull-from-end loading is
 * switched on only while pages remain, judged against the allPageNumber from the last successful
 * response.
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
import android.widget.AdapterView;
import android.widget.GridView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.PersonalCenterOthersActivity;
import com.telvivo.sztw.activity.PhotoViewActivity;
import com.telvivo.sztw.activity.SunOrderDetailActivity;
import com.telvivo.sztw.adapter.CommonAdapter;
import com.telvivo.sztw.adapter.ViewHolder;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.ShareOrderVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 类说明   晒单列表
 */

public class SunOrderOthersFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {
    private static final String TAG = "SunOrderOthersFragment";

    private RecyclerView recyclerView;
    LSwipeRefreshLayout mSwipeLayout;

    /**
     * Holds only the first page: refreshReclyerView clears and refills it for tag 1, and the row
     * click handler reads show_id from it by adapter position.
     */
    private List<ShareOrderVO> datas = new ArrayList<>();
    /**
     * Page to request, starting at 1. onLoadMore raises it before the request and the error path
     * lowers it again, so after a failure it points at the last page fetched.
     */
    private int pageNum = 1;
    /**
     * Total page count from the last successful response; compared with pageNum to decide whether
     * loading more stays enabled.
     */
    private int allPageNumber = 1;

    /**
     * Host activity, set in loadData. getOtherShareList reads mUserId from it, so loadData must
     * run before any fetch.
     */
    private PersonalCenterOthersActivity context;

    /**
     * Timestamp in seconds sent with every page request. loadData sets it from the clock, and each
     * successful response overwrites it with the server's "time" value, which later pages then
     * send.
     */
    private long time;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        visibleLoading();
        mSwipeLayout = (LSwipeRefreshLayout) view.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        // Load more stays off until a first page arrives with further pages to load; an empty
        // first page leaves it off.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.DISABLED);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final BaseAdapter adapter = new BaseAdapter(getActivity()) {

            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(SunOrderOthersFragment.this.getActivity()).inflate(R.layout.item_sun_order_order_suned, parent, false);

                return new BaseViewHolder(view, new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(BaseViewHolder holder, Object data) {
                        final ShareOrderVO bean = (ShareOrderVO) data;
                        holder.setText(R.id.sun_order_describe, bean.getContent());

                        GridView girdView = (GridView) holder.getView(R.id.imgGridView);

                        holder.setNetImage(R.id.mall_image, bean.getThumbnail(), 3);
                        holder.setText(R.id.mall_name, String.format(getString(R.string.mall_name), bean.getNumber(), bean.getGood_name()));
                        holder.setText(R.id.luck_number, bean.getLuck_number());
                        holder.setText(R.id.join_num, bean.getUser_join_number());
                        holder.setText(R.id.finish_time, Utils.Sec2Date(bean.getFinish_time(), "yyyy-MM-dd HH:mm:ss"));
                        holder.setItemChildViewClickListener(R.id.shar_btn);

                        // show_pic holds image references joined by ';'. An empty value gives no
                        // images and hides the grid. Example: "a;b;c;d;e" splits into five
                        // entries.
                        String[] imgs = Utils.isEmpty(bean.getShow_pic()) ? new String[0] : bean.getShow_pic().split(";");
                        if (imgs != null && imgs.length != 0) {
                            List<String> imgList = new ArrayList<>();
                            for (String s : imgs) {
                                imgList.add(s);
                            }
                            girdView.setVisibility(View.VISIBLE);
                            // The grid shows at most the first three images, via subList(0, 3); in
                            // the example only a, b and c appear.
                            girdView.setAdapter(new CommonAdapter<String>(SunOrderOthersFragment.this.getActivity(), imgList.size() > 3 ? imgList.subList(0, 3) : imgList, R.layout.item_share_img) {
                                @Override
                                public void convert(ViewHolder helper, String item) {
                                    helper.setNetImage(R.id.item_img, item, 3);
                                }
                            });
                            girdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // The click splits the full show_pic value again instead of
                                    // using the trimmed grid list. The viewer therefore gets every
                                    // image and opens at the tapped position; tapping b opens
                                    // index 1 of all five.
                                    String[] imgs = bean.getShow_pic().split(";");
                                    ArrayList<String> imgList = new ArrayList<>();
                                    for (String s : imgs) {
                                        imgList.add(s);
                                    }
                                    Intent intent = new Intent(SunOrderOthersFragment.this.getActivity(), PhotoViewActivity.class);
                                    intent.putExtra("position", position);
                                    intent.putStringArrayListExtra("imgs", imgList);
                                    startActivity(intent);
                                    // Uses no enter animation and the fade-in resource as the exit
                                    // animation in place of the default transition.
                                    SunOrderOthersFragment.this.getActivity().overridePendingTransition(0, R.anim.fade_in);

                                }
                            });
                        } else {
                            girdView.setVisibility(View.GONE);
                        }

                        // Registers the row's main view so taps reach onItemClick below, which
                        // opens the detail screen with the post's show_id.
                        holder.setItemChildViewClickListener(R.id.main);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        switch (view.getId()) {
                            case R.id.main:
                                Intent intent = new Intent(SunOrderOthersFragment.this.getActivity(), SunOrderDetailActivity.class);
                                intent.putExtra("show_id", datas.get(position).getShow_id());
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
        context = (PersonalCenterOthersActivity) getActivity();
        // Resets to the first page and stores the current time in seconds, computed as
        // milliseconds divided by 1000.
        pageNum = 1;
        time = new Date().getTime() / 1000;
        // Tag 1 makes refreshReclyerView replace the list rather than append to it.
        getOtherShareList(1);
    }

    /**
     * 获取他人晒单列表
     */
    private void getOtherShareList(final int tag) {
        // Query parameters are the page number and the timestamp, the timestamp converted to a
        // string.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pageNum", pageNum);
        params.put("time", time + "");
        String url = "https://api.example:8989/people/" + context.mUserId + "/shows";
        Communications.stringGetRequest(false, params, url, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                inVisibleLoading();
                // Only key 1 counts as success. Any other key leaves lstData empty, which on a
                // first load shows the no-data view and on load more appends nothing.
                int key = JSONUtil.getInt(response, "key");
                List<ShareOrderVO> lstData = new ArrayList<>();
                if (key == 1) {
                    // Adopts the server's time and page count for the following requests.
                    time = JSONUtil.getLong(response, "time");
                    allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                    lstData = JSONUtil.fromJson(JSONUtil.getJSONArray(response, "list").toString(), new TypeToken<List<ShareOrderVO>>() {
                    }.getType());
                }

                refreshReclyerView(tag, lstData);
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                mSwipeLayout.stopRefresh();
                // Undoes the increment made by onLoadMore so that a retry asks for the same page
                // again.
                if (tag == 2) {
                    pageNum--;
                }
                // The no-data view is shown on every failure, for the first load and for load more
                // alike.
                visibleNoData();
            }

            @Override
            public void onUnLogin() {
                // Only hides the loading view; the list and the paging state stay as they were.
                inVisibleLoading();

            }
        });
    }

    /**
     * tag 1: 刷新, tag 2: 加载更多
     */
    private void refreshReclyerView(int tag, List<ShareOrderVO> lstData) {
        // Tag 1 stops the refresh indicator and replaces the list. An empty page shows the no-data
        // view and returns before the mode check, so the load-more mode is not changed. Tag 2
        // stops the loading indicator and appends.
        BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
        switch (tag) {
            case 1:
                mSwipeLayout.setRefreshing(false);
                if (lstData.size() == 0) {
                    visibleNoData();
                    return;
                }
                datas.clear();
                datas.addAll(lstData);
                adapter.setData(datas);
                break;
            case 2:
                mSwipeLayout.setLoading(false);
                // The new page goes straight to the adapter; datas keeps only the first page.
                adapter.addItems(lstData);
                break;
            default:
                break;
        }

        //是否可以继续加载
        if (pageNum < allPageNumber) {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);
        } else {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.DISABLED);
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
    }


    /**
     * Pull-down refresh does nothing here.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Advances before the request; onErrorResponse with tag 2 rolls this back.
        pageNum++;
        getOtherShareList(2);
    }
}
