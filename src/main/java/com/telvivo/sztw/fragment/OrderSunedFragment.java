/*
 * Shows a paged, pull-to-refresh list of share posts fetched from get_show_list with the fixed
 * type "2", each row showing text, product details, finish time and up to three pictures in a
 * grid. loadData resets to page 1 and requests with tag 1, onLoadMore moves to the next page and
 * requests with tag 2, and both responses go through refreshReclyerView. That method replaces the
 * list for tag 1 or appends for tag 2, then turns load-more on or off by comparing pageNum with
 * allPageNumber. The fields datas, pageNum and allPageNumber are shared by all of these steps.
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
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OrderSunedFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {
    private final static String TAG = "OrderNonSunedFragment";
    /**
     * Set in initView; the request callbacks and refreshReclyerView use it to stop the refresh or
     * load-more indicator and to switch the swipe mode.
     */
    LSwipeRefreshLayout mSwipeLayout;
    private RecyclerView recyclerView;

    /**
     * Holds the current first page of posts; onItemClick indexes into it by adapter position to
     * find the show_id to open.
     */
    private List<ShareOrderVO> datas = new ArrayList<>();
    /**
     * Page sent as pageNum in the request: loadData resets it to 1, onLoadMore increments it, and
     * a failed load-more decrements it again.
     */
    private int pageNum = 1;
    /**
     * Total page count from the last successful response, compared with pageNum to decide whether
     * load-more stays available.
     */
    private int allPageNumber = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);

        // The inflated layout is passed to BaseFragment.onCreateView as its container, so the view
        // returned comes from that base method.
        return super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);
    }


    @Override
    protected void initView(View rootView) {

        visibleLoading();
        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        // Starts with pull-to-refresh only; load-more is enabled later by refreshReclyerView once
        // the server reports more than one page.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        final BaseAdapter adapter = new BaseAdapter(getActivity()) {

            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {

                return new BaseViewHolder(
                        LayoutInflater.from(getActivity()).inflate(R.layout.item_sun_order_order_suned, parent, false),
                        new BaseViewHolder.Callbacks() {

                            @Override
                            public void bind(BaseViewHolder holder, Object data) {
                                final ShareOrderVO bean = (ShareOrderVO) data;
                                holder.setText(R.id.sun_order_describe, bean.getContent());
                                GridView girdView = (GridView) holder.getView(R.id.imgGridView);
                                holder.setNetImage(R.id.mall_image, bean.getThumbnail(), 3);
                                // The mall_name string is formatted with the post's number and the
                                // goods name, in that order.
                                holder.setText(R.id.mall_name, String.format(getString(R.string.mall_name), bean.getNumber(), bean.getGood_name()));
                                holder.setText(R.id.luck_number, bean.getLuck_number());
                                holder.setText(R.id.join_num, bean.getUser_join_number());
                                holder.setText(R.id.finish_time, Utils.Sec2Date(bean.getFinish_time(), "yyyy-MM-dd HH:mm:ss"));
                                // shar_btn is registered for clicks, but onItemClick has no case
                                // for its id, so its clicks fall through to the default branch.
                                holder.setItemChildViewClickListener(R.id.shar_btn);

                                // show_pic is a ";"-separated list: "a;b;c;d" gives four entries,
                                // and an empty value gives an empty array, which hides the grid.
                                String[] picArray = Utils.isEmpty(bean.getShow_pic()) ? new String[0] : bean.getShow_pic().split(";");
                                List<String> picLists = null;
                                if (picArray == null || picArray.length == 0) {
                                    girdView.setVisibility(View.GONE);
                                } else {
                                    picLists = new ArrayList<>();
                                    for (String pic :
                                            picArray) {
                                        picLists.add(pic);
                                    }
                                    girdView.setVisibility(View.VISIBLE);


                                    // show at most the first three pictures
                                    CommonAdapter<String> commonAdapter = new CommonAdapter<String>(getActivity(), picLists.size() > 3 ? picLists.subList(0, 3) : picLists, R.layout.item_share_img) {
                                        @Override
                                        public void convert(ViewHolder helper, String item) {
                                            helper.setNetImage(R.id.item_img, item, 3);
                                        }
                                    };

                                    // The grid adapter is rebuilt on every bind, so a recycled
                                    // holder never shows the previous post's pictures.
                                    girdView.setAdapter(commonAdapter);
                                    girdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // The full show_pic string is split again here, so the
                                            // viewer gets every picture. For "a;b;c;d", tapping
                                            // grid position 1 opens PhotoViewActivity with all
                                            // four pictures and position 1.
                                            String[] picArray = bean.getShow_pic().split(";");
                                            ArrayList<String> picLists = new ArrayList<>();
                                            for (String pic :
                                                    picArray) {
                                                picLists.add(pic);
                                            }
                                            Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                                            intent.putExtra("position", position);
                                            intent.putStringArrayListExtra("imgs", picLists);
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(0, R.anim.fade_in);
                                        }
                                    });
                                }
                                // Registers the whole row (R.id.main) so that a tap reaches
                                // onItemClick with that id.
                                holder.setItemChildViewClickListener(R.id.main);
                            }

                            @Override
                            public void onItemClick(View view, int position) {
                                switch (view.getId()) {
                                    case R.id.main:
                                        Intent intent1 = new Intent(getActivity(), SunOrderDetailActivity.class);
                                        // The row position is used directly as an index into
                                        // datas, so datas must match the adapter's order.
                                        intent1.putExtra("show_id", datas.get(position).getShow_id());
                                        startActivity(intent1);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The divider comes from the BaseAdapter itself, unlike PaidFragment, which builds its own
        // offset decoration.
        recyclerView.addItemDecoration(adapter.getItemDecoration());
    }

    @Override
    protected void loadData() {
        // The page is reset to 1 before a tag-1 request, so a pull-to-refresh always reloads from
        // the first page.
        pageNum = 1;
        getShareList(1);
    }

    private void getShareList(final int tag) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // The stored login token is sent with each request; a token the server rejects ends in
        // onUnLogin.
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        hashMap.put("token", token);
        hashMap.put("pageNum", pageNum);
        hashMap.put("type", "2");
        Communications.stringGetRequest(true, hashMap, "https://api.example:8989/user/get_show_list", TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                inVisibleLoading();
                int key = JSONUtil.getInt(jsonObject, "key");
                List<ShareOrderVO> newDatas = new ArrayList<ShareOrderVO>();
                // key 1 marks success. Any other key leaves newDatas empty, which shows the
                // no-data view for tag 1 and appends nothing for tag 2.
                if (key == 1) {
                    allPageNumber = JSONUtil.getInt(jsonObject, "allPageNumber");
                    newDatas = JSONUtil.fromJson(JSONUtil.getJSONArray(jsonObject, "list").toString(),
                            new TypeToken<List<ShareOrderVO>>() {
                            }.getType());
                }

                refreshReclyerView(tag, newDatas);

            }

            @Override
            public void onErrorResponse(String error) {
                mSwipeLayout.stopRefresh();
                // A failed load-more undoes the increment from onLoadMore, so the next attempt
                // asks for the same page again. For example, pageNum 3 fails and drops back to 2,
                // then the next load-more requests page 3 again.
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

    /**
     * tag 1 replaces the list and tag 2 appends to the adapter. Then load-more is enabled only
     * while pages remain.
     */
    private void refreshReclyerView(int tag, List<ShareOrderVO> newDatas) {
        BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
        switch (tag) {
            case 1:
                mSwipeLayout.setRefreshing(false);
                // An empty first page shows the no-data view and returns early, so the swipe mode
                // is left as it was.
                if (newDatas.size() == 0) {
                    visibleNoData();
                    return;
                }
                datas.clear();
                datas.addAll(newDatas);
                adapter.setData(datas);
                break;
            case 2:
                mSwipeLayout.setLoading(false);
                // Appended items go to the adapter through addItems; datas itself is not extended
                // here.
                adapter.addItems(newDatas);
                break;
        }

        // For example, with allPageNumber 3, pages 1 and 2 keep BOTH so load-more is still
        // possible, and page 3 switches back to PULL_FROM_START.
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

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request; onErrorResponse rolls it back if the load
        // fails.
        pageNum++;
        getShareList(2);
    }

}
