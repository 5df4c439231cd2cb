/*
 * Lists the user's equipment in a RecyclerView, page by page, with each item's pictures in a grid
 * that opens a full-screen viewer. loadData resets pageNum to 1 and fetches the first page, and
 * onLoadMore fetches later pages. showList hands each response to the adapter, either replacing or
 * appending rows, and enables pull-up loading while pages remain. An add action in the options
 * menu opens the add screen for a result, and a successful result reloads from page 1. Requests
 * are tagged with the class's simple name, and that tag is cancelled in onDestroy.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.EquipmentAddActivity;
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
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.widget.NoScrollGridView;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEquipmentFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {
    private RecyclerView mRecyclerView;
    LSwipeRefreshLayout mSwipeLayout;

    private int pageNum = 1;
    /**
     * Zero until the first successful response, so pull-up loading cannot be enabled before a page
     * has arrived.
     */
    private int allPageNumber;
    private static final String TAG = "MyEquipmentFragment";

    /**
     * Request code used with startActivityForResult; onActivityResult matches it to decide when to
     * reload.
     */
    private static final int ADD_EQUIPMENT = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        return super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        // The loading view stays up until the first response arrives, when the callback hides it.
        visibleLoading();
        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Pull-up loading starts off and is only turned on by showList once allPageNumber is
        // known.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.DISABLED);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        BaseAdapter adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_equipment, parent, false), new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(BaseViewHolder holder, Object data) {
                        // Each bind builds a new grid adapter from this item's images, so recycled
                        // holders show the current item's pictures.
                        final EquipmentVO bean = (EquipmentVO) data;
                        holder.setText(R.id.tv_title, bean.getName());
                        NoScrollGridView gridView = (NoScrollGridView) holder.getView(R.id.gv_equipment);
                        List<ImageVO> imgs = bean.getImgList();
                        if (imgs != null && imgs.size() > 0) {
                            // Built in the same order as imgList, so a grid position also indexes
                            // the matching compressed image passed to the viewer.
                            final ArrayList<String> compress_imgs = new ArrayList<>();
                            for (int i = 0; i < imgs.size(); i++) {
                                compress_imgs.add(imgs.get(i).getCompress_img());
                            }
                            gridView.setVisibility(View.VISIBLE);
                            gridView.setAdapter(new CommonAdapter<ImageVO>(getActivity(), bean.getImgList(), R.layout.grid_item_share_order_img) {
                                @Override
                                public void convert(ViewHolder helper, ImageVO item) {
                                    // The grid cells use the thumbnail URLs, while the viewer gets
                                    // the compressed URLs gathered above.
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
                                    // No enter animation, with R.anim.fade_in as the exit
                                    // animation of the activity left behind.
                                    getActivity().overridePendingTransition(0, R.anim.fade_in);
                                }
                            });
                        } else {
                            // Items without images hide the grid, so a recycled holder does not
                            // show an earlier item's pictures.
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
        // The decoration comes from the adapter itself, so the list's spacing is defined in one
        // place.
        mRecyclerView.addItemDecoration(adapter.getItemDecoration());
    }

    /**
     * 我的装备列表
     *
     * @param [参数1：token]用户令牌
     * @param [参数2：pageNum]页码
     */
    private void getEquitmentList(int tag) {
        String token = PreferencesUtils.getString(getActivity().getApplicationContext(), PreferencesUtils.KEY_TOKEN);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("pageNum", pageNum);
        // tag is captured by the callback, which passes it to showList to choose between replacing
        // and appending.
        Communications.stringGetRequest(true, params, "https://shop.example:8989/user/equipments", getClass().getSimpleName(), new RequestCallBack() {
            public void onResponse(JSONObject response) {
                inVisibleLoading();
                int key = JSONUtil.getInt(response, "key");
                ArrayList<EquipmentVO> equiments = new ArrayList<EquipmentVO>();
                // A key other than 1 leaves equiments empty, which shows the no-data view on a
                // first load and appends nothing on a load-more.
                switch (key) {
                    case 1:
                        JSONArray list = JSONUtil.getJSONArray(response, "list");
                        allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                        equiments = JSONUtil.fromJson(list.toString(), new TypeToken<List<EquipmentVO>>() {
                        }.getType());
                        break;
                    default:
                        break;
                }
                showList(tag, equiments);
            }

            public void onErrorResponse(String errorInfo) {
                // Stops any pull-up spinner whichever request failed.
                mSwipeLayout.setLoading(false);
                if (tag == 2) {
                    // the page was not loaded, ask for it again next time; the loaded rows stay
                    pageNum--;
                    // Only load-more failures show a toast; a failed first load shows the
                    // no-network view with no message.
                    getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
                } else {
                    visibleNoNetWork();
                }
            }

            public void onUnLogin() {
                // Hides the loading state on the activity before asking the user to sign in.
                getBaseActivity().inVisiableLoading();
                getBaseActivity().showLoginSnackbar();
            }

            ;
        });
    }

    private void showList(int tag, List<EquipmentVO> list) {
        // Reads the adapter back from the RecyclerView, since initView keeps it only as a local
        // variable.
        BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
        switch (tag) {
            case 1:
                if (list.size() == 0) {
                    visibleNoData();
                    return;
                } else {
                    // setData replaces the previous rows, which is what a reload after adding
                    // equipment needs.
                    adapter.setData(list);
                }
                break;
            case 2:
                mSwipeLayout.setLoading(false);
                adapter.addItems(list);
                break;
            default:
                break;
        }

        // 还有更多页时允许上拉加载
        if (pageNum < allPageNumber) {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);
        } else {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.DISABLED);
        }

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Increments before the request so the next page is asked for; on failure the error
        // callback steps it back.
        pageNum++;
        getEquitmentList(2);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void loadData() {
        // Resetting here lets onActivityResult reuse loadData to start over from the first page.
        pageNum = 1;
        getEquitmentList(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed add screens return a different result code and cause no reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ADD_EQUIPMENT:
                    loadData();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 处理菜单点击事件
        if (item.getItemId() == R.id.action_add) {
            // Starting for a result lets onActivityResult reload the list after an item is added.
            startActivityForResult(new Intent(getActivity(), EquipmentAddActivity.class), ADD_EQUIPMENT);
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onDestroy() {
        // Uses the same name that getEquitmentList passes as the request tag, so pending list
        // requests stop when the fragment is destroyed.
        Communications.cancelRequest("MyEquipmentFragment");
        super.onDestroy();
    }

}
