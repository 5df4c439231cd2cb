/*
 * Shows the latest finished groups in a two-column grid with pull-to-refresh and load-more.
 * initView builds the grid, the item adapter and the spacing decoration. loadData and onRefresh
 * reset pageNum to 1 and time to the current epoch seconds, then call getNewest(1); onLoadMore
 * increments pageNum and calls getNewest(2). getNewest sends pageNum and time, and on success
 * stores the server's time and page count. showList then replaces or appends the items and sets
 * the swipe mode. pageNum, time and allPageNumber are shared between these calls, so they must be
 * set before each request is made.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.GoodsDetailAnnouncementActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.LatestFinishedGroupVO;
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
 * 最新揭晓Fragment
 */
public class GoodsAnnouncementLatestFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {

    /**
     * Passed as the tag of every request getNewest sends, and again to
     * Communications.cancelRequest in onDestroy.
     */
    private static final String TAG = GoodsAnnouncementLatestFragment.class.getSimpleName();

    private LSwipeRefreshLayout mSwipeLayout;

    private RecyclerView mRecyclerView;

    private BaseAdapter adapter;

    /**
     * 1-based page index sent as "pageNum". Reset to 1 by a first load or refresh, increased by
     * one on each load-more and decreased again when that load-more fails.
     */
    private int pageNum = 1;
    /**查询刷新时间用于分页*/
    private String time;

    /**
     * Page count from the last successful response. showList compares pageNum with it to decide
     * whether load-more stays enabled. It starts at 1, so until a response arrives the first page
     * counts as the last.
     */
    private  int allPageNumber = 1;

    public GoodsAnnouncementLatestFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);

        return super.onCreateView(inflater, view, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        visibleLoading();
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        // Both pull directions start enabled. showList narrows this to pull-from-start once
        // pageNum reaches allPageNumber.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(final ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_goods_announcement_latest, parent, false), new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(BaseViewHolder holder, Object object) {
                        LatestFinishedGroupVO bean = (LatestFinishedGroupVO) object;
                        holder.setText(R.id.tv_goods_name,bean.getGood_name());

                        // Status 2 shows the winner block with name, join count and release time.
                        // Any other status hides it and shows the computing block with a
                        // countdown.
                        if (bean.getStatus() == 2) {
                            holder.getView(R.id.layout_announced).setVisibility(View.VISIBLE);
                            holder.getView(R.id.layout_computing).setVisibility(View.GONE);
                            holder.setText(R.id.tv_goods_gainer, bean.getUsername());
                            holder.setText(R.id.tv_goods_person_time, "本期参与  " + bean.getUser_join_number() + "人次");
                            // finish_time is in seconds and Date needs milliseconds, so it is
                            // multiplied by 1000. A null finish time passes null to
                            // Utils.getReleaseTime.
                            holder.setText(R.id.tv_goods_date, "揭晓时间  " + Utils.getReleaseTime(bean.getFinish_time() == null ? null : new Date(bean.getFinish_time() * 1000)));
                        }else {
                            holder.getView(R.id.layout_announced).setVisibility(View.GONE);
                            holder.getView(R.id.layout_computing).setVisibility(View.VISIBLE);

                            // finish time is in seconds here
                            long finishTimeSecs = bean.getFinish_time() == null ? 0 : bean.getFinish_time();
                            // A null finish time becomes 0, and in that case the countdown text is
                            // not set at all.
                            if(finishTimeSecs !=0){
                                // Seconds are scaled to milliseconds for Date, e.g. 1500000000
                                // becomes 1500000000000.
                                String countDown = Utils.getDifferenceTime(new Date(finishTimeSecs * 1000));
                                holder.setText(R.id.tv_goods_countdown, countDown);
                            }
                        }
                    }

                    @Override
                    public void onItemClick(View v, int position) {
                        BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
                        // The bean is looked up by position in the adapter's current data, the
                        // same list that bind received.
                        LatestFinishedGroupVO bean = (LatestFinishedGroupVO) adapter.getData().get(position);
                        int status = Utils.isInteger(bean.getStatus());
                        Intent intent = new Intent(GoodsAnnouncementLatestFragment.this.getActivity(), GoodsDetailAnnouncementActivity.class);
                        // The detail screen receives whether the group is announced (status 2) and
                        // which group to load.
                        intent.putExtra("isAnnounced", status == 2);
                        intent.putExtra("group_id", bean.getGroup_id());
                        GoodsAnnouncementLatestFragment.this.startActivity(intent);
                    }
                });
            }
        };

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Even positions sit in the left column and odd ones in the right. Outer edges get
                // the big gap and inner edges the small one. E.g. with 5 items, position 3 gets
                // small left, big right, small top, and a big bottom because 5 - 3 = 2 is not
                // above 2.
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                int smallWidth = getResources().getDimensionPixelSize(R.dimen.item_divider_height_4dp);
                int bigWidth = getResources().getDimensionPixelSize(R.dimen.item_divider_height_big);
                int left = (childAdapterPosition % 2) != 0 ? smallWidth : bigWidth;
                int top = (childAdapterPosition - 2) < 0 ? bigWidth : smallWidth;
                int right = (childAdapterPosition % 2) == 0 ? smallWidth : bigWidth;
                // Only positions within two of the end, i.e. the last row or two cells, get the
                // big bottom gap.
                int bottom = (adapter.getItemCount() - childAdapterPosition) > 2 ? smallWidth : bigWidth;
                outRect.set(left, top, right, bottom);
            }
        });

        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Epoch seconds as a decimal string, e.g. 1700000000123 ms gives "1700000000".
        time =  ""+new Date().getTime()/1000;
        pageNum = 1;
        getNewest(1);
    }

    @Override
    protected void setListener() {

    }
    /**
     * tag 1 replaces the list and tag 2 appends a page. pageNum and time are read when the request
     * is built, so callers set them first.
     */
    private void getNewest(final int tag) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNum", ""+pageNum);
        params.put("time", ""+time);
        String url = "https://shop-api.example:8989/finished_group";
        Communications.stringGetRequest(false, params, url,
                TAG, new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        getBaseActivity().inVisiableLoading();
                        // Only key 1 is treated as success; any other key shows an empty result
                        // and the no-data view.
                        int key = JSONUtil.getInt(response,"key");
                        switch (key){
                            case 1:
                                JSONArray list = JSONUtil.getJSONArray(response,"list");
                                Type listType = new TypeToken<List<LatestFinishedGroupVO>>(){}.getType();
                                ArrayList<LatestFinishedGroupVO> lis = JSONUtil.fromJson(list.toString(),listType);
                                // The server's time replaces the local one, so the following
                                // load-more pages are queried with the same value.
                                time = JSONUtil.getString(response, "time");
                                allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                                showList(tag, lis);
                                break;
                            default:
                                // With tag 1 this empties the list; with tag 2 nothing is added.
                                showList(tag, new ArrayList<LatestFinishedGroupVO>());
                                mSwipeLayout.setLoading(false);
                                visibleNoData();
                                break;
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        // On a network error the indicators stop, a failed load-more gives its page
                        // back and the no-network view is shown. The adapter data is left as it was.
                        mSwipeLayout.stopRefresh();
                        if (tag == 2) {
                            pageNum--;
                        }
                        visibleNoNetWork();
                    }

                    @Override
                    public void onUnLogin() {
                        getBaseActivity().showLoginSnackbar();
                    }
                });
    }


    private void showList(int tag, List<LatestFinishedGroupVO> data) {
        // Hides the loading view and stops the refresh indicator before the data changes.
        inVisibleLoading();
        mSwipeLayout.stopRefresh();
        switch (tag) {
            case 1:
                adapter.setData(data);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                adapter.addItems(data);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        // E.g. with allPageNumber 3, pages 1 and 2 keep Mode.BOTH, while page 3 switches to
        // pull-from-start only and disables load-more.
        if (pageNum < allPageNumber) {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
        } else {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onDestroy() {
        Communications.cancelRequest(TAG);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Refresh repeats loadData's reset: page 1 and a fresh timestamp, so the list is replaced
        // rather than extended.
        pageNum = 1;
        time = ""+new Date().getTime()/1000;
        getNewest(1);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so getNewest asks for the next page. onErrorResponse
        // takes it back if the request fails.
        pageNum++;
        getNewest(2);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }
}
