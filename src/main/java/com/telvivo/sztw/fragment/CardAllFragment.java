/*
 * Shows one circle as a single RecyclerView: a header row with the circle's details and join/exit
 * button, followed by that circle's posts loaded page by page. loadData sends a GET for page
 * mPageNum with a time value. A successful reply is parsed twice: as a Card for the posts and the
 * paging time, and through its "map" object as the CircleDetailHeader. A first page or a refresh
 * clears the list and puts the header first; load-more only appends. mPageNum and refreshData are
 * the shared paging state that the swipe callbacks, the response handlers and reset all change.
 * The join button goes through a confirm dialog and OtherUtil.joinOrExitCircle, then restyles
 * itself from the updated status.
 */
package com.telvivo.sztw.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CardDetailActivity;
import com.telvivo.sztw.activity.CircleIntroActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.adapter.viewholder.CircleDetailHeaderViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.Card;
import com.telvivo.sztw.model.CardItem;
import com.telvivo.sztw.model.CircleDetailHeader;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 圈子详情_全部帖子：圈子头部（简介、加入/退出），然后是圈子的帖子
 */
public class CardAllFragment extends BaseFragment {
    /**
     * Also the Volley request tag, so onDestroyView can cancel this screen's requests by name.
     */
    private static final String TAG = "CardAllFragment";
    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String KEY_CIRCLE_ID = "circle_id";
    private static final String HOST = "https://forum.example:8989";

    private RecyclerView mRecyclerView;
    private LSwipeRefreshLayout mRefreshLayout;

    /**
     * Stays -1 when no argument was given; it is formatted into the posts URL and passed to
     * CardDetailActivity.
     */
    private int mCircleId = -1;// 圈子id
    /**
     * Replaced on each successful response; its time is sent as the time parameter when the next
     * page is requested.
     */
    private Card mCard;// 上一页帖子的数据
    /**
     * Stays null until the first successful response; the header click handler does nothing while
     * it is null.
     */
    private CircleDetailHeader mHeader;// 圈子头部
    /**
     * Starts at 1 and is post-incremented by loadData, so after page n has been requested it holds
     * n+1.
     */
    private int mPageNum = 1;// 下一次请求的页码
    /**
     * True means the next successful response replaces the list. Load-more sets it false, and
     * reset sets it back to true.
     */
    private boolean refreshData = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to -1 if the key is absent.
            mCircleId = bundle.getInt(KEY_CIRCLE_ID, -1);
        }
    }

    /**
     * The id is put into the fragment's arguments rather than a field, because the framework
     * restores arguments when it recreates the fragment.
     */
    public static CardAllFragment newInstance(int circleId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CIRCLE_ID, circleId);
        CardAllFragment fragment = new CardAllFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        return super.onCreateView(inflater, root, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The loading view is turned on before the base setup runs; a successful response hides it
        // again via inVisibleLoading.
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
                // Pull-to-refresh goes back to page 1 in replace mode.
                refreshData();
            }

            @Override
            public void onLoadMore() {
                LogUtil.LogE(TAG, "onLoadMore******************");
                // Clearing the flag keeps the rows already shown; mPageNum already points at the
                // next page, so loadData fetches and appends it.
                refreshData = false;
                loadData();
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        BaseAdapter adapter = new BaseAdapter(getActivity()) {
            // Two row kinds: the circle header, and one row per post.
            private static final int TYPE_HEADER = 1;
            private static final int TYPE_CARD = 2;

            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                if (viewType == TYPE_HEADER) {
                    BaseViewHolder headerHolder = new CircleDetailHeaderViewHolder(LayoutInflater.from(getActivity())
                            .inflate(R.layout.item_circle_detail_header, parent, false));
                    // The header needs the loaded CircleDetailHeader, so it is bound and clicked here.
                    headerHolder.setCallbacks(new BaseViewHolder.Callbacks() {
                        @Override
                        public void bind(BaseViewHolder holder, Object data) {
                            // Ignores any data that is not a header, so a mismatched row is left
                            // unbound.
                            if (!(data instanceof CircleDetailHeader))
                                return;
                            CircleDetailHeader header = (CircleDetailHeader) data;
                            holder.setNetImage(R.id.iv_circle_logo, header.getIntro_img(), 1);
                            holder.setText(R.id.tv_circle_name, header.getName());
                            // The int count is turned into a String with "" + and formatted into
                            // the string resource.
                            holder.setText(R.id.tv_circle_number, getString(R.string.circle_number, "" + header.getUser_n()));
                            holder.setText(R.id.tv_circle_card_count, getString(R.string.card_number, "" + header.getPost_n()));
                            // The button's look follows the status the server sent with the
                            // header.
                            changeBtnAppear((TextView) holder.getView(R.id.btn_join), header.getStatus());
                        }

                        @Override
                        public void onItemClick(View view, int position) {
                            // Clicks before the header has loaded are ignored, because both
                            // actions need mHeader.
                            if (mHeader == null)
                                return;
                            if (view.getId() == R.id.layout_circle_intro) {
                                Intent intent = new Intent(getActivity(), CircleIntroActivity.class);
                                intent.putExtra("header", mHeader);
                                startActivity(intent);
                            } else if (view.getId() == R.id.btn_join) {
                                joinOrExit((TextView) view);
                            }
                        }
                    });
                    headerHolder.setItemChildViewClickListener(R.id.layout_circle_intro, R.id.btn_join);
                    return headerHolder;
                }
                // Post rows use Callbacks2, whose click callback also receives the holder.
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_card, parent, false),
                        new BaseViewHolder.Callbacks2() {
                            @Override
                            public void bind(BaseViewHolder holder, Object data) {
                                if (!(data instanceof CardItem))
                                    return;
                                CardItem cardItem = (CardItem) data;
                                // The post's img_urls value is appended to HOST to build the image
                                // URL.
                                holder.setNetImage(R.id.iv_card_pic, HOST + cardItem.getImg_urls(), 3);
                                holder.setText(R.id.tv_card_title, cardItem.getTitle());
                                holder.setText(R.id.tv_card_subject, cardItem.getContent());
                                // Only a flag value of 1 shows the badge; any other value hides
                                // it. The essence badge below follows the same rule.
                                holder.getView(R.id.iv_card_recommend).setVisibility(cardItem.getIs_commend() == 1 ? View.VISIBLE : View.GONE);
                                holder.getView(R.id.iv_card_essence).setVisibility(cardItem.getIs_essence() == 1 ? View.VISIBLE : View.GONE);
                            }

                            @Override
                            public void onItemClick(BaseViewHolder holder, View view, int position) {
                                // The clicked position may hold the header, so only a CardItem
                                // opens a post.
                                Object item = getData(position);
                                if (item instanceof CardItem) {
                                    Intent intent = new Intent(getActivity(), CardDetailActivity.class);
                                    intent.putExtra("post_id", ((CardItem) item).getId());
                                    // The circle id travels with the post id to the detail screen.
                                    intent.putExtra("circleId", mCircleId);
                                    startActivity(intent);
                                }
                            }
                        });
            }

            @Override
            public int getItemViewType(int position) {
                // The type is chosen from the row's data, so the header row is recognised wherever
                // it sits in the list.
                return getData(position) instanceof CircleDetailHeader ? TYPE_HEADER : TYPE_CARD;
            }

            @Override
            protected void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A gap above every row but the first.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.set(0, getResources().getDimensionPixelSize(R.dimen.item_divider_height_big), 0, 0);
                }
            }
        };
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(adapter.getItemDecoration());
    }

    /**
     * 改变加入按钮的样子：status 1 已加入，2 未加入，3 未登录
     */
    private void changeBtnAppear(TextView btn_join, int status) {
        // Status 2 or 3 gives the blue "加入" look; any other value, including 1, gives the gray
        // "退出" look.
        boolean isJoin = status == 3 || status == 2;
        btn_join.setBackgroundDrawable(getResources().getDrawable(isJoin ? R.drawable.selector_btn_outline_blue : R.drawable
                .selector_btn_outline_gray));
        btn_join.setTextColor(getResources().getColor(isJoin ? R.color.color_text_tab_blue : R.color.gray1));
        btn_join.setText(isJoin ? "加入" : "退出");
    }

    /**
     * 加入或退出本圈子
     */
    private void joinOrExit(final TextView btn_join) {
        // Keeps the header that was clicked, so a refresh that replaces mHeader mid-dialog does
        // not change which object the callback updates.
        final CircleDetailHeader header = mHeader;
        if (header.getStatus() == 3) {
            //未登录
            showUnloginSnackbar();
            return;
        }
        // Status 1 means the user is already in the circle, so the action is to exit; otherwise it
        // is to join.
        final boolean isExit = header.getStatus() == 1;
        OtherUtil.showJoinOrExitDialog(getActivity(), !isExit, new OtherUtil.onDialogStateChangeListener() {
            @Override
            public void onDialogStateChanged(int state) {
                // Only the positive button sends the join or exit request.
                if (state == DialogInterface.BUTTON_POSITIVE) {
                    OtherUtil.joinOrExitCircle(getActivity(), mCircleId, !isExit, new OtherUtil.OnOperationFinishListener() {
                        @Override
                        public void onOperationFinished(boolean success) {
                            // The fragment may be detached by the time the request finishes, and
                            // the button must not be touched then.
                            if (getActivity() == null)
                                return;
                            // Exiting and it succeeded gives 2 (not joined), while a failed exit
                            // gives 1. Joining and it succeeded gives 1 (isExit false does not
                            // equal success true), while a failed join gives 2.
                            header.setStatus(isExit == success ? 2 : 1);
                            changeBtnAppear(btn_join, header.getStatus());
                        }
                    });
                }
            }
        });
    }

    /**
     * Resets the paging state, then requests page 1 in replace mode.
     */
    private void refreshData() {
        reset();
        loadData();
    }

    /**
     * Leaves mCard in place; its time is ignored for page 1 anyway, because loadData uses the
     * current time there.
     */
    private void reset() {
        refreshData = true;
        mPageNum = 1;
    }

    @Override
    protected void loadData() {
        // The page is captured before the counter moves, so the callback knows which page it asked
        // for. With mPageNum at 1, the request is for page 1 and the counter becomes 2.
        final int pageNum = mPageNum++;
        // Page 1, or a request with no previous response, uses the current time in seconds; later
        // pages reuse the time carried by the previous response.
        long time = mCard == null || pageNum == 1 ? OtherUtil.getTimeSecs() : mCard.getTime();
        String url = String.format(HOST + "/circles/%1$d/posts", mCircleId);
        // A token is sent only when logged in, and hasLogin is passed along as the first flag.
        boolean hasLogin = OtherUtil.hasLogin(getActivity());
        // The trailing varargs are name/value pairs that become the time and pageNum query
        // parameters.
        Communications.stringRequestGet(hasLogin, false, hasLogin ? OtherUtil.getToken(getActivity()) : null, url, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.LogE(TAG, "response---------->" + response.toString());
                int key = JSONUtil.getInt(response, "key");
                JSONObject map = JSONUtil.getJSONObject(response, "map");
                // Success requires key 1 and a "map" object; anything else takes the failure
                // branch.
                if (key == 1 && map != null) {
                    // The whole response is read as a Card, while only "map" is read as the
                    // header.
                    mCard = JSONUtil.getGson().fromJson(response.toString(), Card.class);
                    mHeader = JSONUtil.fromJson(map.toString(), CircleDetailHeader.class);
                    BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
                    List<Object> rows = new ArrayList<>();
                    // A refresh or the first page clears the adapter and puts the header first;
                    // otherwise the rows are only appended.
                    if (refreshData || pageNum == 1) {
                        adapter.removeAllData();
                        rows.add(mHeader);
                    }
                    // A missing list adds no posts, so a first page with no posts shows just the
                    // header.
                    if (mCard.getList() != null) {
                        rows.addAll(mCard.getList());
                    }
                    // Header and posts go in through a single addData call.
                    adapter.addData(BaseAdapter.AddType.LASE, rows);
                    inVisibleLoading();
                } else {
                    // The toast is shown only while the fragment is visible; the rollback below
                    // happens either way.
                    if (key == 0 && isVisible()) {
                        OtherUtil.showToast(getActivity(), "帖子加载失败，请重试");
                    }
                    // On key 0 the counter is rolled back so a retry asks for the same page, e.g.
                    // a failed page 3 brings mPageNum from 4 back to 3. Any other key resets to
                    // page 1 in replace mode.
                    if (key == 0) {
                        mPageNum--;
                    } else {
                        reset();
                    }
                    // Only a failed first page switches to the no-data view; a failed later page
                    // keeps the rows already shown.
                    if (pageNum == 1) {
                        visibleNoData();
                    }
                }
                // Both indicators are stopped whatever the outcome.
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                if (mHeader != null) {
                    // With 3 pages in total, mPageNum is 4 after page 3 loads, so load-more is
                    // switched off and only pull-to-refresh stays on.
                    if (mPageNum > mHeader.getAllPageNumber()) {
                        LogUtil.LogE(TAG, "stop load more");
                        mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
                    } else {
                        mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
                    }
                }
            }

            @Override
            public void onErrorResponse(String error) {
                LogUtil.LogE(TAG, "onErrorResponse---------->" + error);
                // A network error shows the no-network view and resets, so the next attempt starts
                // again from page 1.
                visibleNoNetWork();
                reset();
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
            }

            @Override
            public void onUnLogin() {
                LogUtil.LogE(TAG, "onUnLogin---------->");
                inVisibleLoading();
            }
        }, "time", "" + time, "pageNum", "" + pageNum);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests tagged TAG are dropped, so their callbacks are not delivered to a destroyed
        // view.
        Communications.cancelRequest(TAG);
        Communications.cancelRequest(3);
        // Paging starts over from page 1 when the view is created again.
        reset();
    }
}
