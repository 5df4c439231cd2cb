/*
 * Shows a home screen in one RecyclerView: a header row with an auto-advancing banner pager and
 * three module tiles, followed by a paged list of cards, with pull-to-refresh and load-more.
 * loadData starts the header request and a card-page request side by side. Each response stores
 * its result and calls addCards, which adds cards only once the header has arrived and a card page
 * is held, so cards never land ahead of the header on a fresh load. reset cancels the requests
 * tagged TAG and clears the paging state before any reload. A Handler advances the banner every 4
 * seconds; it is rebuilt on header bind, restarted in onResume and cleared in onPause.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CardDetailActivity;
import com.telvivo.sztw.activity.CircleAllActivity;
import com.telvivo.sztw.activity.CircleMyActivity;
import com.telvivo.sztw.activity.DiscoveryActivity;
import com.telvivo.sztw.activity.MallActivity;
import com.telvivo.sztw.activity.SearchableActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.adapter.viewholder.HomeHeaderViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.Card;
import com.telvivo.sztw.model.CardItem;
import com.telvivo.sztw.model.Home;
import com.telvivo.sztw.model.MainBannerVO;
import com.telvivo.sztw.model.MainHeaderDataVO;
import com.telvivo.sztw.model.MainModelVO;
import com.telvivo.sztw.util.AppTypeUtil;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    private static final String TAG = "HomeFragment";
    private LSwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * Next page number to request. loadCards reads it and then increments it, and a failed request
     * decrements it again so the same page is retried.
     */
    private int mPageNum = 1;

    /**
     * Last successful card-page response. Its time is sent with the next page request, and its
     * page count decides whether load-more stays enabled.
     */
    private Card mCard;
    /**
     * Gate for addCards. The header response sets it, and so does onLoadMore, because the header
     * is already present by the time the user loads more.
     */
    private boolean mHeadLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Shows the loading view before the base class setup runs. The header response later hides
        // it, or swaps in the no-data or no-network view.
        visibleLoading();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        mRefreshLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        // Pull-down restarts from page 1 through refreshData. Pull-up only asks for the next card
        // page and leaves the header alone.
        mRefreshLayout.setSwipeRefreshListener(new LSwipeRefreshLayout.SwipeRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.LogE(TAG, "onRefresh******************");
                refreshData();
            }

            @Override
            public void onLoadMore() {
                LogUtil.LogE(TAG, "onLoadMore******************");
                mHeadLoaded = true;
                loadCards();
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        BaseAdapter adapter = new BaseAdapter(getActivity()) {
            // Only adapter position 0 is a header. Every other position is a card, as decided by
            // getItemViewType below.
            private static final int TYPE_HEADER = 1;
            private static final int TYPE_CARD = 2;

            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder viewHolder = null;

                if (viewType == TYPE_HEADER) {
                    LogUtil.LogE(TAG, "getViewHolder--------->TYPE_HEADER");
                    viewHolder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_home_header, parent, false), new BaseViewHolder.Callbacks2() {

                        @Override
                        public void bind(BaseViewHolder holder, Object data) {
                            Home home = (Home) data;
                            MainHeaderDataVO header = home.getHeader();
                            banners = header.getBannerList();
                            MainModelVO[] mainModelVOs = header.getModuleList();
                            if (mainModelVOs != null) {
                                holder.setText(R.id.tv_dis_title_1, mainModelVOs[0].getTitle());
                                Communications.setNetImage(mainModelVOs[0].getImgUrl(), (ImageView) holder.getView(R.id.iv_home_discovery_first), 3);
                                holder.setText(R.id.tv_dis_title_2, mainModelVOs[1].getTitle());
                                Communications.setNetImage(mainModelVOs[1].getImgUrl(), (ImageView) holder.getView(R.id.iv_home_discovery_second), 3);
                                holder.setText(R.id.tv_dis_title_3, mainModelVOs[2].getTitle());
                                Communications.setNetImage(mainModelVOs[2].getImgUrl(), (ImageView) holder.getView(R.id.iv_home_discovery_third), 3);
                            }
                            bannerViewPager = holder.getView(R.id.viewpager);
                            LinearLayout llDotGroup = holder.getView(R.id.ll_dot_group);
                            int size = banners.length;
                            // Dots, adapter and handler are rebuilt only when the dot count
                            // differs from the banner count. Rebinding with the same count keeps
                            // the running carousel untouched. With no banners and no dots, nothing
                            // is set up. The old dots go first, and the first dot is selected.
                            if (llDotGroup.getChildCount() != size) {
                                llDotGroup.removeAllViews();
                                preDotPosition = 0;
                                for (int i = 0; i < size; i++) {
                                    View dot = new View(getActivity());
                                    dot.setBackgroundResource(R.drawable.selector_banner_dot);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dp2px(getActivity(), 6), Utils.dp2px(getActivity(), 6));
                                    params.leftMargin = 10;
                                    dot.setEnabled(false);
                                    dot.setLayoutParams(params);
                                    llDotGroup.addView(dot);
                                }
                                BannerAdapter bannerAdapter = new BannerAdapter(llDotGroup);
                                bannerViewPager.setAdapter(bannerAdapter);
                                bannerViewPager.addOnPageChangeListener(bannerAdapter);
                                if (size > 0) {
                                    llDotGroup.getChildAt(0).setSelected(true);
                                }
                                bannerViewPager.setCurrentItem(0);
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                }

                                // The handler keeps this pager, so onResume and onPause work on
                                // the pager from the latest bind. Any messages still queued on the
                                // previous handler were removed just above, so at most one
                                // carousel loop runs.
                                mHandler = new MyHandler(bannerViewPager);
                                startBanner();
                            }
                        }

                        @Override
                        public void onItemClick(BaseViewHolder holder, View view, int position) {
                            // The first tile opens MallActivity. The second and third tiles open
                            // DiscoveryActivity with the extra "position" set to 0 and 1
                            // respectively.
                            switch (view.getId()) {
                                case R.id.layout_dis_1:
                                    startActivity(new Intent(getActivity(), MallActivity.class));
                                    break;
                                case R.id.layout_dis_2: {
                                    Intent intent = new Intent(getActivity(), DiscoveryActivity.class);
                                    intent.putExtra("position", 0);
                                    startActivity(intent);
                                    break;
                                }
                                case R.id.layout_dis_3: {
                                    Intent intent = new Intent(getActivity(), DiscoveryActivity.class);
                                    intent.putExtra("position", 1);
                                    startActivity(intent);
                                    break;
                                }
                            }
                        }
                    });
                    // Registers the three tile containers so that their clicks reach onItemClick
                    // above. Clicks on other views inside the header are not routed to it.
                    viewHolder.setItemChildViewClickListener(R.id.layout_dis_1, R.id.layout_dis_2, R.id.layout_dis_3);
                } else if (viewType == TYPE_CARD) {
                    viewHolder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_card, parent, false), new BaseViewHolder.Callbacks2() {

                        @Override
                        public void bind(BaseViewHolder holder, Object data) {
                            // Skips binding when the item is missing or is not a Home, which
                            // leaves the recycled views as they were.
                            if (data == null || !(data instanceof Home)) {
                                return;
                            }
                            Home home = (Home) data;
                            CardItem cardItem = home.getCardItem();
                            holder.setNetImage(R.id.iv_card_pic, cardItem.getImg_urls(), 3);
                            holder.setText(R.id.tv_card_title, cardItem.getTitle());
                            holder.setText(R.id.tv_card_subject, cardItem.getContent());
                            View iv_card_recommend = holder.getView(R.id.iv_card_recommend);
                            View iv_card_essence = holder.getView(R.id.iv_card_essence);
                            int recoStatus = cardItem.getIs_commend();//是否是推荐的
                            int essStatus = cardItem.getIs_essence();//是否是精华的
                            // A badge shows only when its flag equals 1. Any other value, 0
                            // included, hides it with GONE, so no space is kept for it.
                            iv_card_recommend.setVisibility(recoStatus == 1 ? View.VISIBLE : View.GONE);
                            iv_card_essence.setVisibility(essStatus == 1 ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onItemClick(BaseViewHolder holder, View view, int position) {
                            // The position counts the header, and the adapter's list holds the
                            // header at index 0. So position 3, for example, reads list index 3,
                            // the third card, and its id is sent as "post_id".
                            List<Home> homes = getData();
                            Home home;
                            if (homes != null) {
                                home = homes.get(position);
                                int postId = home.getCardItem().getId();
                                Intent intent = new Intent(getActivity(), CardDetailActivity.class);
                                intent.putExtra("post_id", postId);
                                startActivity(intent);
                            }
                        }
                    });
                }
                return viewHolder;
            }

            @Override
            public int getItemViewType(int position) {
                // Relies on the header being the first entry in the adapter list. The header
                // response clears the list before adding the header, and cards are appended after
                // it.
                return position == 0 ? TYPE_HEADER : TYPE_CARD;
            }

            @Override
            protected void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                // Adds a large top gap above every card. Position 0 (the header) gets no gap, and
                // so does a view with no adapter position (-1).
                if (childAdapterPosition > 0) {
                    outRect.set(0, getResources().getDimensionPixelSize(R.dimen.item_divider_height_big), 0, 0);
                }
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(adapter.getItemDecoration());
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Both requests start without waiting on each other. Whichever answers second makes
        // addCards actually add the cards.
        loadHeadData();
        loadCards();
    }

    /**
     * The retry button and the no-data view reload from page 1, as pull-to-refresh does.
     */
    @Override
    public void onClick(View v) {
        reset();
        super.onClick(v);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_go_search:
                Intent intent = new Intent(getActivity(), SearchableActivity.class);
                intent.putExtra("SEARCH_TYPE", AppTypeUtil.SEARCH_TYPE.SEARCH_POST.toString());
                startActivity(intent);
                // No enter animation is used, and R.anim.fade_in is passed as the exit animation.
                getActivity().overridePendingTransition(0, R.anim.fade_in);
                break;
            case R.id.action_circle_all:
                startActivity(new Intent(getActivity(), CircleAllActivity.class));
                break;
            case R.id.action_circle_my:
                startActivity(new Intent(getActivity(), CircleMyActivity.class));
                break;
        }
        // Always returns the base class result, even for the three handled items.
        return super.onOptionsItemSelected(item);
    }

    private void refreshData() {
        // reset runs first so that loadData requests page 1 with the current time and the header
        // response rebuilds the list from scratch.
        reset();
        loadData();
    }

    private void reset() {
        // Answers to the requests of the load being replaced would add their cards to the new one.
        Communications.cancelRequest(TAG);
        //这里，先把无限轮播结束，再取出其他参数
        resetBannerBehavior(false, true);
        // Clearing the gate makes card pages that arrive before the new header wait in mCard until
        // addCards is called from the header response.
        mHeadLoaded = false;
        mPageNum = 1;
        mCard = null;
    }

    private MainBannerVO[] banners;
    private ViewPager bannerViewPager;
    private static final int AUTO_CHANGE_VIEWPAGER = 100;

    private void loadHeadData() {
        // The header request is tagged with TAG, so reset and the lifecycle methods can cancel it.
        Communications.stringRequestGet(false, false, null, "https://app.example:8989", TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "loadHeadData json text------>" + response.toString());
                final int status = JSONUtil.getInt(response, "key");
                // A "key" of 1 means success. Any other value shows the no-data view and leaves
                // the list as it was.
                if (status == 1) {
                    JSONObject map = JSONUtil.getJSONObject(response, "map");
                    if (map != null) {
                        MainHeaderDataVO mainHeaderDataVO = JSONUtil.fromJson(map.toString(), MainHeaderDataVO.class);
                        @SuppressWarnings("unchecked")
                        final BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
                        // Removing everything first lets a refresh replace the old header and
                        // cards instead of appending below them.
                        adapter.removeAllData();
                        Home home = new Home();
                        home.setHeader(mainHeaderDataVO);
                        adapter.addData(BaseAdapter.AddType.LASE, Collections.singletonList(home));
                        // Turns the carousel on in the header holder, but only if that holder is
                        // the first attached child right now.
                        resetBannerBehavior(true, false);
                    }
                    //这里，head加载完成之后才添加posts
                    mHeadLoaded = true;
                    addCards();
                    mRefreshLayout.setRefreshing(false);
                    inVisibleLoading();
                } else {
                    visibleNoData();
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                Log.e(TAG, "loadHeadData onErrorResponse------>" + errorInfo);
                OtherUtil.showToast(getActivity(), errorInfo);
                visibleNoNetWork();
            }

            @Override
            public void onUnLogin() {
            }
        });
    }

    /**
     * Example: on a fresh start mPageNum is 1, so this request is page 1 with the current time in
     * seconds and mPageNum becomes 2. The next call asks for page 2 with the time taken from the
     * page-1 response. If page 2 fails, mPageNum returns to 2.
     */
    private void loadCards() {
        //第一次请求：时间为当前时间，page为1
        //之后的请求：时间为上一次请求从服务器获取的时间，page依次加1
        int pageNum = mPageNum++;
        // mCard can be null when paging was reset or no page has succeeded yet. In that case the
        // current time is used instead of a stored server time.
        long time = pageNum == 1 || mCard == null ? OtherUtil.getTimeSecs() : mCard.getTime();

        Communications.stringRequestGet(false, false, null, "https://app.example:8989/posts", TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "loadCardData json text------>" + response.toString());
                LogUtil.LogE(TAG, "response---loadPosts------->" + response.toString());
                final int status = JSONUtil.getInt(response, "key");
                if (status == 1) {
                    // Parses the whole response into Card. addCards then adds it only if the
                    // header is already loaded; otherwise it waits for the header response.
                    mCard = JSONUtil.getGson().fromJson(response.toString(), Card.class);
                    addCards();
                } else {
                    //post子集加载失败
                    OtherUtil.showToast(getActivity(), "帖子加载失败,请刷新重试");
                    mPageNum--;
                }
                // Ends the load-more indicator whether the page succeeded or failed.
                mRefreshLayout.setLoading(false);
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                LogUtil.LogE(TAG, "response---------->" + errorInfo);
                //post子集加载失败
                OtherUtil.showToast(getActivity(), "帖子加载失败,请刷新重试");
                mPageNum--;
                mRefreshLayout.setLoading(false);
            }

            @Override
            public void onUnLogin() {
                LogUtil.LogE(TAG, "onUnLogin---------->");
            }
        }, "time", time + "", "pageNum", pageNum + "");
    }

    private void addCards() {
        // Both conditions must hold. The header response and the card response each call this
        // method, and only the second of the two gets past this check.
        if (mCard == null || !mHeadLoaded) {
            return;
        }

        LogUtil.LogE(TAG, "time------------->" + mCard.getTime());
        LogUtil.LogE(TAG, "list------------->" + (mCard.getList() == null));

        List<CardItem> cardItems = mCard.getList();
        // An empty or missing list adds nothing, and it also leaves the load-more mode unchanged.
        if (cardItems == null || cardItems.size() <= 0) {
            return;
        }
        // Each CardItem is wrapped in its own Home, so cards share one item type with the header.
        List<Home> homes = new ArrayList<>();

        final int cardCount = cardItems.size();
        for (int i = 0; i < cardCount; i++) {
            CardItem cardItem = cardItems.get(i);
            Home home = new Home();
            home.setCardItem(cardItem);
            homes.add(home);
        }

        @SuppressWarnings("unchecked")
        final BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
        adapter.addData(BaseAdapter.AddType.LASE, homes);

        if (mRefreshLayout != null && mCard != null) {
            int allPageNumber = mCard.getAllPageNumber();
            // mPageNum was already incremented when the request was sent. Example: with 3 pages in
            // total, after page 3 arrives mPageNum is 4, so 4 > 3 switches to pull-to-refresh only
            // and load-more is disabled.
            if (mPageNum > allPageNumber) {
                LogUtil.LogE(TAG, "stop load more");
                mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
            } else {
                mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
            }
        }
    }

    /**
     * 重置轮播状态
     *
     * @param carouselBanner     启动无限轮播
     * @param stopCarouselBanner 停止无限轮播
     */
    private void resetBannerBehavior(boolean carouselBanner, boolean stopCarouselBanner) {
        HomeHeaderViewHolder headerViewHolder = null;
        // Only the first attached child is checked. When the header has scrolled off screen, that
        // child is a card and this method does nothing.
        if (mRecyclerView != null && mRecyclerView.getChildAt(0) != null) {
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(0));
            if (holder instanceof HomeHeaderViewHolder) {
                headerViewHolder = (HomeHeaderViewHolder) holder;
            }
        }
        // A stop request takes priority: when stopCarouselBanner is true, carouselBanner is
        // ignored.
        if (stopCarouselBanner) {
            if (headerViewHolder != null) {
                headerViewHolder.stopCarouselBanner();
            }
        } else {
            if (headerViewHolder != null) {
                headerViewHolder.carouselBanner(carouselBanner);
            }
        }
    }

    /**
     * A 5000 ms value is held here, while the carousel delays below pass 4000 ms directly.
     */
    private long scrollTimeOffset = 5000;//5s

    private void startBanner() {
        // Clearing queued messages first keeps at most one delayed tick pending, so calling this
        // again does not speed up the carousel.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(AUTO_CHANGE_VIEWPAGER, 4000);
    }

    /**
     * Pager index saved by each carousel tick and by onPause, and restored in onResume.
     */
    private int currentPage = 0;
    /**
     * Dot index currently selected. It is reset to 0 whenever the dots are rebuilt, so it never
     * points past the new dot count.
     */
    private int preDotPosition = 0;
    private MyHandler mHandler;

    /**
     * An inner class, so its ticks read and write the fragment's currentPage field. Each tick
     * re-posts itself, and the loop ends only when its messages are removed.
     */
    class MyHandler extends Handler {
        private ViewPager mViewPager;

        public MyHandler(ViewPager mViewPager) {
            this.mViewPager = mViewPager;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_CHANGE_VIEWPAGER:
                    int page = mViewPager.getCurrentItem();
                    // Always moves forward by one page. The adapter's very large page count means
                    // the pager does not run out of pages in practice.
                    int newPage = page + 1;
                    mViewPager.setCurrentItem(newPage, true);
                    currentPage = newPage;
                    sendEmptyMessageDelayed(AUTO_CHANGE_VIEWPAGER,
                            4000);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);

        }

        public ViewPager getmViewPager() {
            return mViewPager;
        }
    }

    private class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private LinearLayout llDotGroup;

        public BannerAdapter(LinearLayout llDotGroup) {
            this.llDotGroup = llDotGroup;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Maps the page position onto a banner. Example: with 3 banners, position 5 shows
            // banners[2].
            final int index = position % banners.length;
            View view = View.inflate(getActivity(), R.layout.item_banner, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner);

            MainBannerVO banneritem = banners[index];
            Communications.setNetImage(banneritem.getImgUrl(), imageView, 3);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // A very large count lets the pager keep scrolling forward without reaching an end.
            // Real content repeats through the modulo in instantiateItem. No banners, no pages.
            return banners.length == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check is enough here.
            return view == object;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Example: with 3 banners, selecting page 7 clears the previously selected dot and
            // selects dot 1.
            int newPositon = position % banners.length;
            llDotGroup.getChildAt(preDotPosition).setSelected(false);
            llDotGroup.getChildAt(newPositon).setSelected(true);
            preDotPosition = newPositon;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isStop = false;
        if (mHandler != null) {
            // Restores the page saved in onPause and restarts the loop.
            mHandler.getmViewPager().setCurrentItem(currentPage);
            // Removes any leftover tick before posting a new one, so only one loop runs after
            // repeated resumes.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(AUTO_CHANGE_VIEWPAGER, 4000);
        }
        LogUtil.LogE(TAG, "onResume");
    }

    @Override
    public void onPause() {
        // isStop is set true here and in onStop, and false in onResume.
        isStop = true;
        if (mHandler != null) {
            // Saves the page so that onResume can return to it. Removing the messages halts the
            // carousel while the fragment is not visible.
            currentPage = mHandler.getmViewPager().getCurrentItem();
            mHandler.removeCallbacksAndMessages(null);
        }

        // Cancels the in-flight requests tagged TAG, so their callbacks do not run while the
        // fragment is paused.
        Communications.cancelRequest(TAG);
        //这里，先把无限轮播结束，再取出其他参数
        resetBannerBehavior(false, true);
        super.onPause();
    }

    private boolean isStop = false;

    @Override
    public void onDestroyView() {
        LogUtil.LogE(TAG, "onDestroyView");
        //这里，先把无限轮播结束，再取出其他参数
        resetBannerBehavior(false, true);
        Communications.cancelRequest(TAG);
        Communications.cancelRequest(1);
        Communications.cancelRequest(3);

        // reset also cancels the TAG requests and clears the paging state, so a recreated view
        // starts again from page 1.
        reset();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        isStop = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogUtil.LogE(TAG, "onDestroy");
        //这里，先把无限轮播结束，再取出其他参数
        resetBannerBehavior(false, true);
        super.onDestroy();
    }
}
