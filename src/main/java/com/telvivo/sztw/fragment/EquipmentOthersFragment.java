/*
 * Shows another user's equipment list as a paged RecyclerView, where each row has a name and an
 * optional grid of image thumbnails that open a full-screen photo viewer. loadData resets the page
 * and timestamp and requests page 1 (tag 1). Swiping at the list end calls onLoadMore, which
 * requests the next page (tag 2). Both requests go through getEquitmentList, whose callback parses
 * the response and hands the rows to showList. showList replaces or appends the rows and turns
 * swiping off once the last page is reached. The host must be a PersonalCenterOthersActivity,
 * because its mUserId forms the request path.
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

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.PersonalCenterOthersActivity;
import com.telvivo.sztw.activity.PhotoViewActivity;
import com.telvivo.sztw.adapter.CommonAdapter;
import com.telvivo.sztw.adapter.ViewHolder;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.EquipmentVO;
import com.telvivo.sztw.model.ImageVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.widget.NoScrollGridView;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 器材
 */
public class EquipmentOthersFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {

    private static final String TAG = "EquipmentOthersFragment";

    private RecyclerView mRecyclerView;
    LSwipeRefreshLayout mSwipeLayout;

    private int pageNum = 1;  //页码
    /**
     * Total page count reported by the server; it stays 0 until the first response with key 1.
     */
    private int allPageNumber;
    /**
     * Seconds since the epoch, set by loadData and then overwritten by the "time" value of each
     * successful response; every page request sends it back as a string.
     */
    private long time;
    /**
     * Set only in loadData, so it is null before the first load; the cast throws
     * ClassCastException if the fragment sits in any other activity.
     */
    private PersonalCenterOthersActivity context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        // Passes the inflated layout to the base class as the container argument rather than
        // returning it directly.
        return super.onCreateView(inflater, (ViewGroup)rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {

        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        // Only the load-more gesture at the list end is enabled, since onRefresh does nothing
        // here.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // Every row is bound from an EquipmentVO; the adapter's data is replaced or extended only
        // by showList.
        final BaseAdapter adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_equipment, parent, false),
                        new BaseViewHolder.Callbacks() {
                            @Override
                            public void bind(BaseViewHolder holder, Object data) {
                                final EquipmentVO bean = (EquipmentVO) data;
                                holder.setText(R.id.tv_title, bean.getName());
                                NoScrollGridView gridView = holder.getView(R.id.gv_equipment);
                                List<ImageVO> imgs = bean.getImgList();
                                if (imgs != null && imgs.size() > 0) {
                                    // Built in the same order as getImgList, so a grid position
                                    // indexes the same image in both lists; the viewer gets these
                                    // compressed URLs while the grid shows thumbnails.
                                    final ArrayList<String> compress_imgs = new ArrayList<>();
                                    for (int i = 0; i < imgs.size(); i++) {
                                        compress_imgs.add(imgs.get(i).getCompress_img());
                                    }
                                    gridView.setVisibility(View.VISIBLE);
                                    gridView.setAdapter(new CommonAdapter<ImageVO>(getActivity(), bean.getImgList(), R.layout.grid_item_share_order_img) {
                                        @Override
                                        public void convert(ViewHolder helper, ImageVO item) {
                                            helper.setNetImage(R.id.item_img, item.getThumbnail_img(), 3);
                                        }
                                    });
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Intent photoView = new Intent(getActivity(), PhotoViewActivity.class);
                                            photoView.putExtra("position", position);
                                            photoView.putStringArrayListExtra("imgs", compress_imgs);
                                            startActivity(photoView);
                                            // No enter animation for the viewer; the fade_in
                                            // resource is used as the exit animation of this
                                            // activity.
                                            getActivity().overridePendingTransition(0, R.anim.fade_in);
                                        }
                                    });
                                } else {
                                    // Row holders are reused, so the grid must be hidden
                                    // explicitly or a row without images would keep the previous
                                    // row's thumbnails.
                                    gridView.setVisibility(View.GONE);
                                }

                            }

                            @Override
                            public void onItemClick(View view, int position) {
                            }
                        });
            }

        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.addItemDecoration(adapter.getItemDecoration());

    }

    /**
     * tag 1 replaces the list and tag 2 appends to it; pageNum and time are read when the call is
     * made, so callers set them first.
     */
    private void getEquitmentList(final int tag) {

        //params
        HashMap<String, Object> params = new HashMap<>();

        params.put("pageNum", pageNum);
        params.put("time", time + "");

        String url = "https://server.example:8989/people/" + context.mUserId+ "/equipments";
        Communications.stringGetRequest(false, params, url, getClass().getSimpleName(),
                new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hides the loading indicator before parsing, whatever the key is.
                        inVisibleLoading();
                        int key = JSONUtil.getInt(response, "key");

                        ArrayList<EquipmentVO> equiments = new ArrayList<>();
                        // Any key other than 1 leaves the list empty: with tag 1 the no-data view
                        // is shown, and with tag 2 nothing is appended.
                        switch (key) {
                            //获取器材列表
                            case 1:
                                JSONArray list = JSONUtil.getJSONArray(response, "list");
                                time = JSONUtil.getLong(response, "time");
                                allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                                equiments = JSONUtil.fromJson(list.toString(), new TypeToken<List<EquipmentVO>>() {
                                }.getType());
                                break;
                        }

                        showList(tag, equiments);
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        // Only the no-network view is shown; the swipe layout's loading state is
                        // not reset on this path.
                        visibleNoNetWork();
                    }

                    @Override
                    public void onUnLogin() {
                        // Goes through the host activity's loading and login prompt, not this
                        // fragment's own views.
                        getBaseActivity().inVisiableLoading();
                        getBaseActivity().showLoginSnackbar();
                    }
                });

    }

    private void showList(int tag, List<EquipmentVO> list) {
        BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
        switch (tag) {
            case 1:
                // The early return also skips the last-page check, so swipe mode stays as it was.
                if (list.size() == 0) {
                    visibleNoData();
                    return;
                }
                adapter.setData(list);
                break;
            case 2:
                // Ends the load-more spinner before the new rows are appended.
                mSwipeLayout.setLoading(false);
                adapter.addItems(list);
                break;
        }
        // no more pages: stop loading more
        if (pageNum >= allPageNumber) {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.DISABLED);

        }
    }

    @Override
    protected void loadData() {
        context = (PersonalCenterOthersActivity) getActivity();
        pageNum = 1;
        // Date.getTime() is in milliseconds; dividing by 1000 gives whole seconds.
        time = new Date().getTime()/1000;
        getEquitmentList(1);

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so getEquitmentList sends the number of the next page.
        pageNum++;
        getEquitmentList(2);
    }

}
