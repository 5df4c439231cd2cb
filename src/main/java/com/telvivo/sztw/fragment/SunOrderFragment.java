/*
 * Shows a pull-to-refresh, pageable list of shared posts in a RecyclerView, loaded from the server
 * one page at a time. loadData starts a fresh snapshot: it takes the current time, resets to page
 * 1 and calls getShows(1), which replaces the list. onLoadMore moves to the next page and calls
 * getShows(2), which appends. After each load, refreshList compares pageNum with allPageNumber to
 * decide whether load-more stays enabled. The adapter's callbacks draw each post and send row
 * clicks to the detail screen, to a like request (upGood) that changes the count in place, or to a
 * toast; the datas field holds the same rows in the same order so upGood can look up the post id
 * by position.
 */
package com.telvivo.sztw.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.PhotoViewActivity;
import com.telvivo.sztw.activity.SunOrderActivity;
import com.telvivo.sztw.activity.SunOrderDetailActivity;
import com.telvivo.sztw.adapter.CommonAdapter;
import com.telvivo.sztw.adapter.ViewHolder;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.ShareInfoVO;
import com.telvivo.sztw.model.ShareOrderVO;
import com.telvivo.sztw.other.umeng.UmengSocialUtil;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.DialogFactory;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 晒单晒图
 */
public class SunOrderFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {


    /**
     * Serves both as the request tag that onDestroy cancels and as the key for the progress
     * indicator.
     */
    private static final String TAG = "CircleSunOrderFragment";
    private LSwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRv_sunOrder;
    private BaseAdapter adapter;
    /**
     * Holds the same rows as the adapter, in the same order; upGood reads datas.get(position) with
     * an adapter position, so refreshList updates both lists together.
     */
    private ArrayList<ShareOrderVO> datas = new ArrayList<>();
    /**
     * Host activity, cast in initView only when the fragment is attached and null otherwise; the
     * share buttons pass it to the social-share helper.
     */
    private SunOrderActivity context;
    /**
     * Sent as the "time" parameter: loadData sets it to the current epoch seconds, and each
     * successful page replaces it with the server's "time", so later pages send the server's
     * value.
     */
    private long time; // 请求时间
    /**
     * 1-based page index sent with each list request; onLoadMore increments it before requesting
     * and a failed load-more decrements it again.
     */
    private int pageNum = 1;
    /**
     * Total page count from the last successful response; refreshList compares it with pageNum to
     * enable or disable load-more.
     */
    private int allPageNumber = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the layout goes to the base class in the container argument,
        // and whatever the base class returns becomes the fragment's view.
        View view = inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
    }

    /**
     * Reads no arguments; this fragment needs no intent data.
     */
    @Override
    protected void getIntentData() {

    }

    @Override
    protected void initView(View rootView) {
        // The cast assumes the host is a SunOrderActivity; any other host throws
        // ClassCastException here.
        if (isAdded()) {
            context = (SunOrderActivity) getActivity();
        }
        // The loading state stays visible until getShows gets its first response and calls
        // inVisibleLoading.
        visibleLoading();
        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        // Starts with pull-down refresh only; refreshList switches to BOTH once the server reports
        // more pages.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);

        mRv_sunOrder = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRv_sunOrder.setLayoutManager(layoutManager);

        // Each view holder gets a callbacks object: bind fills a row from a ShareOrderVO, and
        // onItemClick handles taps on the registered child views.
        adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder holder = new BaseViewHolder(
                        LayoutInflater.from(getActivity()).inflate(R.layout.item_sun_order, parent, false),
                        new BaseViewHolder.Callbacks() {
                            @Override
                            public void bind(BaseViewHolder holder, Object data) {
                                // Registers the whole row and the three counter views for clicks;
                                // onItemClick below tells them apart by view id.
                                holder.setItemChildViewClickListener(R.id.main, R.id.share, R.id.comment, R.id.good);
                                ShareOrderVO bean = (ShareOrderVO) data;
                                holder.setNetImage(R.id.iv_head_portrait, bean.getUser_pic(), 1);
                                holder.setText(R.id.tv_nickname, bean.getUsername());
                                // create_time goes straight into Date(long), so it is treated as
                                // epoch milliseconds before Utils.getReleaseTime formats it.
                                holder.setText(R.id.tv_date, Utils.getReleaseTime(new Date(bean.getCreate_time())));
                                holder.setText(R.id.tv_subject, bean.getContent());
                                // Concatenating with "" turns each int count into a String for
                                // setText.
                                holder.setText(R.id.share, "" + bean.getShare_number());
                                holder.setText(R.id.share, "" + bean.getShare_number());
                                holder.setText(R.id.good, "" + bean.getLike_number());
                                holder.setText(R.id.comment, "" + bean.getReply_number());
                                GridView girdView = (GridView) holder.getView(R.id.imgGridView);
                                // show_pic is a semicolon-separated list of image URLs; for
                                // example "a;b;c;d" gives four images, the grid shows a, b and c,
                                // and the photo viewer gets all four.
                                String pics = bean.getShow_pic();
                                if (pics != null) {
                                    // An empty string is handled here because "".split(";")
                                    // returns one empty element; a string of separators only, such
                                    // as ";;", splits to length 0 and is caught below.
                                    String[] picArray = pics.isEmpty() ? new String[0] : pics.split(";");
                                    if (picArray == null || picArray.length == 0) {
                                        girdView.setVisibility(View.GONE);
                                        return;
                                    }
                                    // Copied into an ArrayList because putStringArrayListExtra
                                    // needs that type; the click listener also captures this list.
                                    final ArrayList<String> imgs = new ArrayList<>();
                                    for (String pic : picArray) {
                                        imgs.add(pic);
                                    }

                                    // 最多显示前三张图片
                                    girdView.setVisibility(View.VISIBLE);
                                    // subList(0, 3) limits the grid to the first three images,
                                    // while the click handler still passes the full list.
                                    girdView.setAdapter(new CommonAdapter<String>(getActivity(), imgs.size() > 3 ?
                                            imgs.subList(0, 3) : imgs, R.layout.item_share_img) {
                                        @Override
                                        public void convert(ViewHolder helper, String item) {
                                            helper.setNetImage(R.id.item_img, item, 3);
                                        }
                                    });
                                    girdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Intent photoView = new Intent(getActivity(), PhotoViewActivity.class);
                                            // The grid position (0 to 2) also indexes the full
                                            // list, because both lists start with the same images,
                                            // so the viewer opens on the tapped picture.
                                            photoView.putExtra("position", position);
                                            photoView.putStringArrayListExtra("imgs", imgs);
                                            startActivity(photoView);
                                            // An enter animation of 0 means no animation for the
                                            // incoming activity; fade_in is applied as the exit
                                            // animation.
                                            getActivity().overridePendingTransition(0, R.anim.fade_in);
                                        }
                                    });
                                } else {
                                    girdView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onItemClick(View view, int position) {
                                // The bean comes from the adapter's own data here; upGood, by
                                // contrast, reads the fragment's datas list at the same position.
                                ShareOrderVO bean = (ShareOrderVO) getData(position);
                                // Both the row body and the comment button open the detail screen
                                // with the post id under "show_id"; the like button calls upGood
                                // with this position.
                                switch (view.getId()) {
                                    case R.id.main:
                                        Intent intent = new Intent(getActivity(), SunOrderDetailActivity.class);
                                        intent.putExtra("show_id", bean.getId());
                                        startActivity(intent);
                                        break;
                                    case R.id.share:
                                        getBaseActivity().showTost("敬请期待...", Toast.LENGTH_LONG);
                                        break;
                                    case R.id.comment:
                                        Toast.makeText(getActivity(), "评论", Toast.LENGTH_SHORT).show();
                                        startActivity(new Intent(getActivity(), SunOrderDetailActivity.class).putExtra("show_id", bean.getId()));
                                        break;
                                    case R.id.good:
                                        Toast.makeText(getActivity(), "点赞", Toast.LENGTH_SHORT).show();
                                        // Passes the adapter position, which upGood uses to index
                                        // datas and to refresh the row.
                                        upGood(position);
                                        break;
                                }
                            }
                        });
                return holder;
            }
        };
        mRv_sunOrder.setAdapter(adapter);

    }

    /**
     * 点赞
     *
     * @param position 位置
     */
    private void upGood(final int position) {
        getBaseActivity().showProgress(TAG);
        HashMap<String, Object> params = new HashMap<>();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        params.put("token", token);

        // The post id is read from datas, so this position must match the adapter's order.
        String url = "https://api.example:8989/user/shows/" + datas.get(position).getId() + "/like";
        Communications.stringPostRequest(true, params, url, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                getBaseActivity().dismissProgerss();
                int key = JSONUtil.getInt(response, "key");
                // Only the counter changes locally; the row is redrawn through notifyItemChanged
                // with the bean as payload.
                if (key == 1) {
                    ShareOrderVO bean = datas.get(position);
                    int good_size = bean.getLike_number() + 1;
                    bean.setLike_number(good_size);
                    // bean is the object already stored at this index, so the setter has made the
                    // change and this set leaves the same reference in place.
                    datas.set(position, bean);
                    adapter.notifyItemChanged(position, bean);
                } else if (key == 0) {
                    ShareOrderVO bean = datas.get(position);
                    int good_size = bean.getLike_number() - 1;
                    bean.setLike_number(good_size);
                    datas.set(position, bean);
                    adapter.notifyItemChanged(position, bean);
                } else {
                    String msg = JSONUtil.getString(response, "message");
                    getBaseActivity().showTost(msg, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                getBaseActivity().dismissProgerss();
                getBaseActivity().showTost(errorInfo, Toast.LENGTH_LONG);
            }

            @Override
            public void onUnLogin() {
                getBaseActivity().dismissProgerss();
                getBaseActivity().showLoginSnackbar();
            }
        });
    }

    /**
     * 获取分享信息
     *
     * @param show_id 晒单id
     */
    private void getShareInfo(String show_id) {
        getBaseActivity().showProgress(TAG);
        HashMap<String, Object> params = new HashMap<>();
        String url = "https://api.example:8989/share_show/" + show_id;
        Communications.stringGetRequest(false, params, url, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                int key = JSONUtil.getInt(response, "key");
                if (key == 1) {
                    JSONObject data = JSONUtil.getJSONObject(response, "data");
                    // The JSONObject is turned back into text so the Gson-based fromJson can map
                    // it to ShareInfoVO.
                    ShareInfoVO shareInfo = JSONUtil.fromJson(data.toString(), ShareInfoVO.class);
                    showShareDialog(shareInfo);
                } else {
                    JSONUtil.getString(response, "message");
                    getBaseActivity().showTost("沒有获取到分享信息，请稍后再试", Toast.LENGTH_SHORT);
                }
                getBaseActivity().dismissProgerss();
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                getBaseActivity().showTost("沒有获取到分享信息，请稍后再试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onUnLogin() {

            }
        });
    }

    @Override
    protected void loadData() {
        time = new Date().getTime() / 1000;
        // Resets to page 1, and tag 1 makes refreshList replace the list instead of appending.
        pageNum = 1;
        getShows(1);
    }

    /**
     * tag 1 means refresh (replace the list) and tag 2 means load more (append); the request sends
     * the current time and pageNum.
     */
    private void getShows(final int tag) {
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        HashMap<String, Object> params = new HashMap<>();
        // The token is added only when one is stored, so the list also loads for users who are not
        // logged in.
        if (!Utils.isEmpty(token)) {
            params.put("token", token);
        }
        params.put("time", "" + time);
        params.put("pageNum", "" + pageNum);
        String url = "https://api.example:8989/shows/";
        Communications.stringGetRequest(false, params, url, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                int key = JSONUtil.getInt(response, "key");
                // Starts empty, so a key other than 1 sends an empty list to refreshList: a
                // refresh shows the no-data state and an append adds nothing.
                ArrayList<ShareOrderVO> list = new ArrayList<>();
                switch (key) {
                    case 1:
                        list = JSONUtil.fromJson(JSONUtil.getJSONArray(response, "list").toString()
                                , new TypeToken<List<ShareOrderVO>>() {
                                }.getType());
                        // The server's time and page count replace the local values, and the next
                        // request uses them.
                        time = JSONUtil.getLong(response, "time");
                        allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                        break;
                    default:
                        break;
                }
                refreshList(tag, list);
                inVisibleLoading();
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                mSwipeLayout.stopRefresh();
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again.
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

    /**
     * The datas parameter shadows the field, so the field is written as this.datas.
     */
    private void refreshList(int tag, ArrayList<ShareOrderVO> datas) {
        BaseAdapter adapter = (BaseAdapter) mRv_sunOrder.getAdapter();
        switch (tag) {
            case 1:
                mSwipeLayout.setRefreshing(false);
                // An empty refresh shows the no-data state and returns before the mode update, so
                // the swipe mode stays as it was.
                if (datas.size() == 0) {
                    visibleNoData();
                    return;
                }
                // The adapter and the local list are both replaced, which keeps their positions in
                // step for upGood.
                adapter.setData(datas);
                this.datas.clear();
                this.datas.addAll(datas);
                break;
            case 2:
                // Appends the new page to the adapter and to the local list in the same order.
                adapter.addItems(datas);
                this.datas.addAll(datas);
                mSwipeLayout.setLoading(false);
                break;
        }
        // For example, pageNum 2 with allPageNumber 5 enables pull-up load-more; at pageNum 5 only
        // pull-down stays.
        if (pageNum < allPageNumber) {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
        } else {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        }
    }

    /**
     * 显示分享框
     */
    private void showShareDialog(final ShareInfoVO shareInfo) {
        DialogFactory.showDialog(getActivity(), R.layout.pop_share,
                R.style.CustomDialog, R.style.popwin_anim_style, Gravity.BOTTOM, 1f, 0f, new DialogFactory.DialogListener() {
                    @Override
                    public void OnInitViewListener(View v, final Dialog dialog) {
                        v.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the context field set in initView, which is null if the
                                // fragment was not attached at that time.
                                UmengSocialUtil.socialShare(context, SHARE_MEDIA.QQ,
                                        shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
                                            @Override
                                            public void onResult(SHARE_MEDIA share_media) {

                                            }

                                            @Override
                                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                            }

                                            @Override
                                            public void onCancel(SHARE_MEDIA share_media) {

                                            }
                                        });
                            }
                        });
                        v.findViewById(R.id.sina).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengSocialUtil.socialShare(context, SHARE_MEDIA.SINA, shareInfo.getTitle(),
                                        shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
                                            @Override
                                            public void onResult(SHARE_MEDIA share_media) {

                                            }

                                            @Override
                                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                            }

                                            @Override
                                            public void onCancel(SHARE_MEDIA share_media) {

                                            }
                                        });
                            }
                        });
                        v.findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengSocialUtil.socialShare(context, SHARE_MEDIA.WEIXIN, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {

                                    }
                                });
                            }
                        });
                        v.findViewById(R.id.weixin_q).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengSocialUtil.socialShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, shareInfo.getTitle(),
                                        shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
                                            @Override
                                            public void onResult(SHARE_MEDIA share_media) {

                                            }

                                            @Override
                                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                            }

                                            @Override
                                            public void onCancel(SHARE_MEDIA share_media) {

                                            }
                                        });
                            }
                        });
                        v.findViewById(R.id.qzone).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengSocialUtil.socialShare(context, SHARE_MEDIA.QZONE, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {

                                    }
                                });
                            }
                        });
                    }
                });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests started with this TAG, so list, like and share-info requests made
        // by this fragment are dropped when it is destroyed.
        Communications.cancelRequest(TAG);

    }

    @Override
    public void onClick(View v) {
        // Adds nothing beyond the base class handling.
        super.onClick(v);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        pageNum++;
        getShows(2);
    }
}
