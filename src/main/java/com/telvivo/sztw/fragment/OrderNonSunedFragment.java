/*
 * Lists the user's won orders that have not yet been shared, page by page from get_show_list with
 * type "1". Each row shows luck number, join count and finish time, and its share button opens
 * SunOrderAddActivity for a result. initView builds the swipe layout and adapter. loadData and
 * onLoadMore pass tag 1 (replace) or tag 2 (append) to getShareList, and refreshReclyerView sets
 * the list and the load-more mode. The datas list supplies the clicked item for sharing, and when
 * an OK result returns, the shared row is removed at the position sent out with the request.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.SunOrderAddActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.ShareOrderVO;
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
 * 物品晒单——未晒单
 */


public class OrderNonSunedFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {
    /**
     * Request code for SunOrderAddActivity; onActivityResult acts only on this code.
     */
    private static final int SHARE_SHOW_REQUEST = 1;  // 请求晒单
    /**
     * Tag for every request made here, so onDestroy can cancel them together.
     */
    private static final String TAG = "OrderNonSunedFragment";


    LSwipeRefreshLayout mSwipeLayout;
    private RecyclerView recyclerView;

    /**
     * Rows from the last first-page load. They are handed to adapter.setData, and the share click
     * reads its item from here by position.
     */
    private List<ShareOrderVO> datas = new ArrayList<ShareOrderVO>();
    private int pageNum = 1;
    /**
     * Total page count from the server, updated only when a response's key is 1.
     */
    private int allPageNumber = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        return super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        // Loading view stays up until a response or login failure hides it.
        visibleLoading();
        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        BaseAdapter adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_sun_order_order_non_suned, parent, false), new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(BaseViewHolder holder, Object data) {
                        ShareOrderVO bean = (ShareOrderVO) data;
                        holder.setNetImage(R.id.mall_image, bean.getThumbnail(), 3);
                        holder.setText(R.id.mall_name, String.format(getString(R.string.mall_name), bean.getNumber(), bean.getGood_name()));
                        holder.setText(R.id.luck_number, bean.getLuck_number());
                        // Join count is shown with the 人次 suffix appended directly.
                        holder.setText(R.id.join_num, bean.getUser_join_number()+"人次");
                        // finish_time is formatted with Utils.hSec2Date using the pattern shown.
                        holder.setText(R.id.finish_time, Utils.hSec2Date(bean.getFinish_time(),"yyyy-MM-dd HH:mm:ss"));
                        // 设置点击事件
                        holder.setItemChildViewClickListener(R.id.shar_btn);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        switch (view.getId()) {
                            case R.id.shar_btn:
                                Intent intent = new Intent(getActivity(), SunOrderAddActivity.class);
                                // Position goes out as a string, and onActivityResult reads it
                                // back the same way to find the row to remove. The ShareOrderVO
                                // extra must be Serializable or Parcelable for putExtra to accept
                                // it.
                                intent.putExtra("position", "" + position);
                                intent.putExtra("ShareOrderVO", datas.get(position));
                                startActivityForResult(intent, SHARE_SHOW_REQUEST);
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
        pageNum = 1;
        // A refresh always restarts at page 1, and tag 1 makes the result replace the list.
        getShareList(1);
    }

    /**
     * 未晒单
     * @param tag
     */
    private void getShareList(final int tag) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        params.put("token", token);
        // Unlike the key and type, pageNum is put in as an int.
        params.put("pageNum", pageNum);
        params.put("type", "1");
        Communications.stringGetRequest(true, params, "https://api.example:8989/user/get_show_list", TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                inVisibleLoading();
                int key = JSONUtil.getInt(response, "key");
                // Starts empty so a key other than 1 acts as an empty page; tag 1 then shows the
                // no-data view.
                List<ShareOrderVO> list = new ArrayList<ShareOrderVO>();
                if (key == 1) {
                    allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                    JSONArray orderJSONArray = JSONUtil.getJSONArray(response, "list");
                    list = JSONUtil.fromJson(orderJSONArray.toString(), new TypeToken<List<ShareOrderVO>>() {
                    }.getType());
                }
                refreshReclyerView(tag, list);

            }

            @Override
            public void onErrorResponse(String errorInfo) {
                // On failure, stops the swipe indicator and rolls back the page raised by
                // onLoadMore. The no-data view is then shown for both first-page and load-more
                // failures.
                mSwipeLayout.stopRefresh();
                if (tag == 2) {
                    pageNum--;
                }
                visibleNoData();
            }

            @Override
            public void onUnLogin() {
                inVisibleLoading();
                getBaseActivity().showLoginSnackbar();
            }

        });
    }

    private void refreshReclyerView(int tag, List<ShareOrderVO> list) {
        BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
        switch (tag) {
            case 1:
                mSwipeLayout.setRefreshing(false);
                if (list.size() == 0) {
                    visibleNoData();
                    return;
                }
                // datas is cleared and refilled before going to the adapter, so the share click
                // reads from the latest first page.
                datas.clear();
                datas.addAll(list);
                adapter.setData(datas);
                break;
            case 2:
                mSwipeLayout.setLoading(false);
                adapter.addItems(list);
                break;
        }

        // Load-more stays on while pages remain: page 1 of 2 gives BOTH, page 2 of 2 gives
        // pull-to-refresh only.
        if (pageNum < allPageNumber) {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
        } else {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the list unchanged; only RESULT_OK removes a row.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SHARE_SHOW_REQUEST:
                    // Position sent out in the share intent comes back as a string and selects the
                    // adapter row to drop.
                    int position = Utils.isInteger(data.getStringExtra("position"));
                    BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
                    adapter.removeData(position);
                    if (datas.size() == 0) {
                        visibleNoData();
                    }
                    break;
            }

        }
        // The base class receives every result, whether or not it was handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Page is raised before the request so getShareList sends the next page number.
        pageNum++;
        getShareList(2);
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests tagged with TAG before the fragment goes away.
        Communications.cancelRequest(TAG);
        super.onDestroy();
    }
}
