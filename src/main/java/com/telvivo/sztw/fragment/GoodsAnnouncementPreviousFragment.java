/*
 * Lists past announced rounds of one goods item, given by the host activity's "good_id" extra, in
 * a vertical list with pull-to-refresh and load-more. loadData and onRefresh reset pageNum to 1
 * and time to the current epoch seconds, show the loading view and call getPastList(1); onLoadMore
 * increments pageNum and calls getPastList(2). getPastList sends time and pageNum for that item's
 * win list. On success it stores the server's time and page count. showList then replaces or
 * appends the rows and sets the swipe mode.
 */
package com.telvivo.sztw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.PastAnnouncedVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 往期揭晓Fragment
 */
public class GoodsAnnouncementPreviousFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {

    private static final String TAG = GoodsAnnouncementPreviousFragment.class.getSimpleName();
    /**
     * 1-based page index. loadData resets it to 1, onLoadMore increases it and a failed
     * load-more decreases it again.
     */
    private int pageNum = 1;

    private BaseAdapter adapter;

    private LSwipeRefreshLayout swipe;
    private RecyclerView mRecyclerView;

    /**
     * Read by getIntentData from the host activity's intent and placed in the request path by
     * getPastList.
     */
    private String good_id;

    /**
     * Page count from the last successful response; showList keeps load-more enabled only while
     * pageNum is below it.
     */
    private int allPageNumber = 1;
    /**
     * Epoch seconds sent as "time". Set locally on first load and refresh, then overwritten by the
     * server's value after each success.
     */
    private long time;

    public GoodsAnnouncementPreviousFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.
                fragment_recyclerview_swiperefresh, container, false);

        return super.onCreateView(inflater, view, savedInstanceState);
    }

    @Override
    protected void getIntentData() {
        good_id = getActivity().getIntent().getStringExtra("good_id");
    }

    @Override
    protected void initView(View rootView) {

        swipe = (LSwipeRefreshLayout)rootView. findViewById(R.id.swipe);
        swipe.setSwipeRefreshListener(this);
        swipe.setMode(LSwipeRefreshLayout.Mode.BOTH);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_goods_announcement_previous, parent, false), new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(BaseViewHolder holder,Object object) {
                        PastAnnouncedVO bean = (PastAnnouncedVO) object;
                        // finish_time is passed to Date unchanged, i.e. taken as milliseconds, and
                        // formatted with the given pattern.
                        holder.setText(R.id.finish_time,"揭晓时间："+ Utils.DateToStr(new Date(bean.getFinish_time()), "yyyy-MM-dd HH:mm:ss"));
                        holder.setText(R.id.number,"第" + bean.getNumber() + "期");
                        holder.setText(R.id.tv_gods_gar,bean.getUsername());

                        holder.setNetImage(R.id.user_header,bean.getUser_image(), 1);
                        holder.setText(R.id.tv_goo_gar,bean.getLuck_number());
                        holder.setText(R.id.tv_goo_gr,bean.getUser_join_number());
                    }

                    @Override
                    public void onItemClick(View v, int position) {

                    }
                });
            }
        };

        mRecyclerView.setAdapter(adapter);
        // Spacing comes from the adapter's own item decoration.
        mRecyclerView.addItemDecoration(adapter.getItemDecoration());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void loadData() {
        pageNum = 1;
        // Whole seconds since the epoch, e.g. 1700000000123 ms gives 1700000000.
        time = new Date().getTime() / 1000;
        visibleLoading();
        getPastList(1);
    }

    /**
     * tag 1 replaces the list and tag 2 appends a page. pageNum and time must be set before the
     * call.
     */
    private void getPastList(final int tag) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("time", time + "");
        params.put("pageNum", pageNum + "");

        String url = "https://shop-api.example:8989/goods/" + good_id + "/win_list";

        // The request is tagged with the class's simple name.
        Communications.stringGetRequest(false, params, url, getClass().getSimpleName(),
                new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Starts empty, so a non-success key still reaches showList: tag 1 clears
                        // the list and tag 2 adds nothing.
                        List<PastAnnouncedVO> datas = new ArrayList<PastAnnouncedVO>();
                        int key = JSONUtil.getInt(response, "key");
                        switch (key) {
                            case 1:
                                JSONArray list = JSONUtil.getJSONArray(response, "list");
                                Type listType = new TypeToken<List<PastAnnouncedVO>>() {}.getType();
                                datas = JSONUtil.fromJson(list.toString(), listType);
                                // The server's time is kept so later pages are queried with the
                                // same value.
                                time = JSONUtil.getLong(response, "time");
                                allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                                break;

                            default:
                                // Any key other than 1 shows the server's message as a short
                                // toast.
                                getBaseActivity().showTost(JSONUtil.getString(response, "message"), Toast.LENGTH_SHORT);
                                break;

                        }
                        inVisibleLoading();
                        showList(tag, datas);
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        // A network error stops the indicators, gives a failed load-more's page
                        // back and shows the no-network view and a toast. The list is not touched.
                        swipe.stopRefresh();
                        if (tag == 2) {
                            pageNum--;
                        }
                        visibleNoNetWork();
                        getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onUnLogin() {
                    }
                });
    }

    private void showList(int tag, List<PastAnnouncedVO> datas) {
        swipe.stopRefresh();
        switch (tag) {
            case 1:
                adapter.setData(datas);
                break;
            case 2:
                adapter.addItems(datas);
                break;
            default:
                break;
        }
        // E.g. with allPageNumber 2, page 1 keeps both pull directions and page 2 leaves only
        // pull-from-start.
        if (pageNum < allPageNumber) {
            swipe.setMode(LSwipeRefreshLayout.Mode.BOTH);
        } else {
            swipe.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh goes through loadData, so it also resets page and time and shows the loading
        // view.
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so getPastList sends the next page. A failed request
        // decrements it again.
        pageNum++;
        getPastList(2);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }
}
