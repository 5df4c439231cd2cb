/*
 * Shows a paged, pull-to-refresh list of one board's featured posts and opens a post's detail
 * screen when a row is tapped. The board id arrives through the arguments built by newInstance and
 * is read back in onCreate. Pulling down calls refreshData, which resets the page counter and sets
 * the replace flag before loadData runs. Pulling up clears that flag and calls loadData to append
 * the next page. loadData, its response callbacks and the swipe listener share mPageNum, mCard and
 * refreshData, and each response uses them to decide whether to replace or append and whether
 * load-more stays enabled.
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

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CardDetailActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.Card;
import com.telvivo.sztw.model.CardItem;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;

import java.util.List;

import org.json.JSONObject;

public class CardEssenceFragment extends BaseFragment{
    private static final String TAG = "CardEssenceFragment";
    private static final String KEY_CIRCLE_ID = "circle_id";

    private RecyclerView mRecyclerView;
    private LSwipeRefreshLayout mRefreshLayout;

    /**
     * Stays -1 only when there is no arguments bundle; a bundle without the key makes getInt
     * return 0.
     */
    private int mCircleId = -1;// 板块id
    /**
     * The last successfully parsed response. Its time is sent with later pages, and its total page
     * count decides whether pulling up is still offered.
     */
    private Card mCard;// 帖子的数据
    /**
     * loadData reads this value and then increments it, so between calls it holds the next page to
     * ask for.
     */
    private int mPageNum = 1;// 表示请求第几页数据
    /**
     * When true, the next successful response clears the adapter before adding rows. reset sets it
     * and load-more clears it.
     */
    private boolean refreshData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            mCircleId = bundle.getInt(KEY_CIRCLE_ID);
        }
    }

    public static CardEssenceFragment newInstance(int circleId){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CIRCLE_ID, circleId);
        CardEssenceFragment fragment = new CardEssenceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        // The inflated layout is handed to the base class in the container slot, and whatever the
        // base class returns becomes this fragment's view.
        return super.onCreateView(inflater, root, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The loading state is shown before the base class continues its setup.
        visibleLoading();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        mRefreshLayout = (LSwipeRefreshLayout) view.findViewById(R.id.swipe);
        mRefreshLayout.setSwipeRefreshListener(new LSwipeRefreshLayout.SwipeRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.LogE(TAG, "onRefresh******************");
                refreshData();
            }

            @Override
            public void onLoadMore() {
                LogUtil.LogE(TAG, "onLoadMore******************");
                // Load-more appends rows, so a flag left over from an earlier refresh must be
                // cleared first.
                refreshData = false;
                loadData();
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        BaseAdapter adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_card_essence, parent, false)
                        , new BaseViewHolder.Callbacks2() {
                    @Override
                    public void bind(BaseViewHolder viewHolder, Object item) {
                        if (item == null || !(item instanceof CardItem))
                            return;
                        CardItem cardItem = (CardItem) item;
                        // The item's image path is relative, so it is joined to the server base
                        // before the image is loaded.
                        String url = "https://forum.example:8989" + cardItem.getImg_urls();
                        viewHolder.setNetImage(R.id.iv_card_pic, url, 3);
                        viewHolder.setText(R.id.tv_card_title, cardItem.getTitle());
                        viewHolder.setText(R.id.tv_card_subject, cardItem.getContent());
                    }

                    @Override
                    public void onItemClick(BaseViewHolder viewHolder, View convertView, int position) {
                        // getData resolves to the enclosing adapter's list, so the clicked
                        // position indexes the same rows that bind received.
                        List<CardItem> data = getData();
                        if (data != null) {
                            CardItem item = data.get(position);
                            int postId = item.getId();
                            Intent intent = new Intent(getActivity(), CardDetailActivity.class);
                            intent.putExtra("post_id", postId);
                            // The board id is sent along with the post id, so the detail screen
                            // receives both.
                            intent.putExtra("circleId", mCircleId);
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(adapter.getItemDecoration());
    }

    private void refreshData(){
        // Resetting first makes loadData ask for page 1 and makes a successful reply replace the
        // rows rather than append to them.
        reset();
        loadData();
    }

    private void reset(){
        refreshData = true;
        mPageNum = 1;
    }

    @Override
    protected void loadData() {
        // This is a post-increment: the request uses the current page, and the counter already
        // points to the next one. A key 0 failure steps it back again.
        int pageNum = mPageNum++;
        // Page 1, or any load before a first success, sends the current time in seconds. Later
        // pages instead send the time carried by the previous response.
        long currentTimeMillis = mCard == null || pageNum == 1 ? OtherUtil.getTimeSecs() : mCard.getTime();
        String url = String.format("https://forum.example:8989/circles/%1$d/good", mCircleId);
        Communications.stringRequestGet(false, false, null, url, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.LogE(TAG, "response---------->" + response.toString());
                int key = JSONUtil.getInt(response, "key");
                // Only a key of 1 counts as success; every other value goes to the no-data branch.
                if (key == 1) {
                    // 说明请求成功
                    mCard = JSONUtil.getGson().fromJson(response.toString(), Card.class);
                    LogUtil.LogE(TAG, "time------------->" + mCard.getTime());
                    LogUtil.LogE(TAG, "list------------->" + (mCard.getList() == null));
                    BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
                    // A refresh clears the old rows only here, after new data has arrived, so the
                    // old rows stay visible while the request is pending.
                    if (refreshData) adapter.removeAllData();
                    adapter.addData(BaseAdapter.AddType.LASE, mCard.getList());
                    inVisibleLoading();

                } else {
                    visibleNoData();
                    if (key == 0 && isVisible()){
                        OtherUtil.showToast(getActivity(), "帖子加载失败，请重试");
                    }
                    // A key of 0 steps the counter back so the same page is requested again. Any
                    // other failure key returns to page 1 with replace turned on.
                    if (key == 0){
                        mPageNum--;
                    }else {
                        reset();
                    }
                }
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                // Example: with 3 total pages, mPageNum is 4 after page 3 loads, so only pull-down
                // remains. After page 2 it is 3, so both directions stay enabled. After a failed
                // reply, the total still comes from the last successful one.
                if (mRefreshLayout != null && mCard != null){
                    int tatolPageNum = mCard.getAllPageNumber();
                    if (mPageNum > tatolPageNum){
                        LogUtil.LogE(TAG, "stop load more");
                        mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
                    }else {
                        mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
                    }
                }
            }

            @Override
            public void onErrorResponse(String error) {
                LogUtil.LogE(TAG, "response---------->" + error);
                visibleNoNetWork();
                // After a network error, the next load starts over from page 1 and replaces the
                // list.
                reset();
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
            }

            @Override
            public void onUnLogin() {
                LogUtil.LogE(TAG, "onUnLogin---------->");
                // Only the loading view is hidden here; the page counter and the flags keep their
                // current values.
                inVisibleLoading();
            }
        }, "time", "" + currentTimeMillis, "pageNum", "" + pageNum);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests tagged with TAG are cancelled together with the view.
        Communications.cancelRequest(TAG);
        Communications.cancelRequest(3);
    }


}
