/*
 * Shows search results for the host activity's param as a two-column grid of goods, loaded a page
 * at a time. loadData resets the page and timestamp and calls searchGood(1); onLoadMore raises
 * pageNum and calls searchGood(2). refreshList either replaces or appends the adapter data, then
 * enables or disables pull-up loading from pageNum and the server's allPageNumber. The purchase
 * button posts to the cart endpoint, bumps the shared MyApplication.userInfo cart count, stores it
 * and redraws the badge. It also flies a copy of the goods image to the cart icon on a window
 * overlay; number, isClean and myHandler decide when that overlay is emptied.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.activity.SearchResultActivity;
import com.telvivo.sztw.activity.ShoppingCartActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.model.GoodVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchGoodResultFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {

    /**
     * Holds a time in seconds. loadData sets it from the clock, each successful page replaces it
     * with the server's "time", and every page request sends it.
     */
    private long time;
    private SearchResultActivity context;
    private RecyclerView recyclerView;
    private LSwipeRefreshLayout swipeRefreshLayout;
    private ImageView cart_btn;
    /**
     * True when the overlay still holds views from finished animations that must be removed before
     * or instead of waiting for myHandler.
     */
    private boolean isClean = false;
    private FrameLayout animation_viewGroup;
    /**
     * Milliseconds; the rotate, scale and translate parts all use it, so they finish together.
     */
    private int AnimationDuration = 1000;
    /**
     * Counts the fly-to-cart animations now running, so the overlay is cleared only after the last
     * one ends.
     */
    private int number = 0;
    private TextView goodNumTextView;
    /**
     * One-based index of the last page requested; load more raises it before sending, and a failed
     * load-more lowers it again.
     */
    private int pageNum = 1;
    /**
     * Taken from each successful response; pull-up loading stays on only while pageNum is below
     * it.
     */
    private int allPageNumber = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_good_result, container, false);
        // The inflated view is handed to the base class as its container; super's return value is
        // ignored and the inflated view is returned.
        super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
        return view;
    }

    @Override
    protected void initView(View rootView) {
        // The loading view stays up until the first successful response calls inVisibleLoading.
        visibleLoading();
        cart_btn = (ImageView) rootView.findViewById(R.id.cart_btn);
        cart_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
            }
        });
        goodNumTextView = (TextView) rootView.findViewById(R.id.good_num);
        // Created once per view creation and attached to the window's decor view, so the flying
        // image can cross the whole screen.
        animation_viewGroup = createAnimLayout();
        swipeRefreshLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        swipeRefreshLayout.setSwipeRefreshListener(this);
        // Only pull-from-bottom loading is offered; refreshList later switches between this and
        // DISABLED.
        swipeRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // two-column grid: wider spacing on outer edges, first row and last rows
                int pos = parent.getChildAdapterPosition(view);
                int left = getResources().getDimensionPixelSize(R.dimen.item_divider_height_4dp);
                int big = getResources().getDimensionPixelSize(R.dimen.item_divider_height_big);
                // Even positions are the left column: they get the big margin on the left and the
                // small one on the right, and odd positions the reverse. Positions 0 and 1 also
                // get a big top margin; e.g. position 2 gets big left, small right and small top.
                outRect.left = pos % 2 == 0 ? big : left;
                outRect.top = pos - 2 < 0 ? big : left;
                outRect.right = pos % 2 == 0 ? left : big;
                // Uses the count of attached child views, not the adapter size: with 6 children,
                // position 4 gives 6-4=2, not above 2, so a big bottom margin, while position 3
                // gives 3, so a small one.
                outRect.bottom = parent.getChildCount() - pos > 2 ? left : big;
            }
        });
        recyclerView.setAdapter(new BaseAdapter(context) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_goods_classification, parent, false), new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(final BaseViewHolder holder, Object data) {
                        final GoodVO item = (GoodVO) data;
                        final ImageView good_img = (ImageView) holder.getView(R.id.iv_goods_pic);
                        // The image URL is the server host joined with the item's relative
                        // thumbnail path.
                        holder.setNetImage(R.id.iv_goods_pic, "https://shop.example:8989" + item.getThumbnail(), 3);
                        holder.setText(R.id.tv_goods_subject, item.getGood_name());
                        int pric = Utils.isInteger(item.getGood_price());
                        int canyu = Utils.isInteger(item.getJoin_number());
                        ProgressBar progress = (ProgressBar) holder.getView(R.id.progressbar);
                        // The price string, as an int, is the bar's maximum and the join count is
                        // its progress; e.g. price 100 with 30 joined fills the bar to 30 percent.
                        progress.setMax(pric);
                        progress.setProgress(canyu);
                        holder.setText(R.id.tv_goods_person_time, "￥"+pric);
                        holder.setText(R.id.tv_goods_category, "参与:"+canyu);
                        holder.getView(R.id.ib_goods_purchase).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Without a stored token only the snackbar shows and nothing is
                                // sent.
                                if(Utils.isEmpty(PreferencesUtils.getString(getActivity(),PreferencesUtils.KEY_TOKEN))){
                                    showUnloginSnackbar();
                                }else{
                                    int[] start_location = new int[2];
                                    // The start point is read from the grid image before the copy
                                    // is placed on the overlay at that same window position.
                                    good_img.getLocationInWindow(start_location);
                                    Drawable drawable = good_img.getDrawable();
                                    doAnim(drawable, start_location);
                                    add2Shopcart(item.getGood_id());
                                }
                            }
                        });
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
                        // Looks the item up in the adapter's current data at the clicked position,
                        // so items appended by load-more are found too.
                        GoodVO bean = (GoodVO) adapter.getData().get(position);
                        Intent intent = new Intent(context, GoodsDetailActivity.class);
                        intent.putExtra("good_id", bean.getGood_id());
                        startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    protected void loadData() {
        // context is set only while attached; searchGood reads context.param, so it relies on this
        // assignment.
        if (isAdded())
            context = (SearchResultActivity) getActivity();
        // Milliseconds divided by 1000 gives whole seconds; pageNum goes back to 1 so a refresh
        // starts over.
        time = new Date().getTime() / 1000;
        pageNum = 1;
        searchGood(1);
    }

    /**
     * 搜索
     *  @param tag
     */
    private void searchGood(final int tag) {
        HashMap<String, Object> params = new HashMap<>();
        try {
            // The search text is URL-encoded as UTF-8 before it goes into the query parameters.
            params.put("good_name", URLEncoder.encode(context.param, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("time", time);
        params.put("pageNum", pageNum);

        Communications.stringGetRequest(false, params, "https://shop.example:8989/good_list", getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                // Only key 1 fills the list and updates time and allPageNumber; any other key
                // leaves datas empty, so a first load shows the no-data view and a load-more
                // appends nothing.
                int key = JSONUtil.getInt(response, "key");
                ArrayList<GoodVO> datas = new ArrayList<>();
                switch (key) {
                    case 1:
                        datas = JSONUtil.fromJson(JSONUtil.getJSONArray(response, "list").toString(), new TypeToken<List<GoodVO>>() {
                        }.getType());
                        time = JSONUtil.getLong(response, "time");
                        allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                        break;
                }
                refreshList(tag, datas);
                inVisibleLoading();
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                swipeRefreshLayout.stopRefresh();
                context.showTost(errorInfo, Toast.LENGTH_SHORT);
                if (tag == 2) {
                    // the page was not loaded, ask for it again next time
                    pageNum--;
                } else {
                    // A failed first page, or a failed pull-to-refresh, shows the no-network view
                    // instead.
                    visibleNoNetWork();
                }
            }

            @Override
            public void onUnLogin() {
            }
        });
    }

    /**
     * 购物车加一
     * @param good_id
     */
    private void add2Shopcart(String good_id) {
        // The progress indicator is keyed by the class's simple name and is dismissed in every
        // callback.
        getBaseActivity().showProgress(getClass().getSimpleName());
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        HashMap<String, Object> params = new HashMap<>();
        params.put("good_id", good_id);
        Communications.stringRequestData(true, false, token, params, "https://shop.example:8989/user/add_shop_carts", Request.Method.POST, getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                getBaseActivity().dismissProgerss();
                String key = JSONUtil.getString(response, "key");
                // The key is compared as a string. "1035" adds one to the shared cart count,
                // writes the whole user info back as JSON under KEY_USER_INFO, and redraws the
                // badge. For any other key the progress is dismissed and nothing else happens.
                if (key.equals("1035")) {
                    getBaseActivity().showTost("已经成功加入购物车", Toast.LENGTH_SHORT);
                    int cart_sum = MyApplication.userInfo.getCart_number();
                    MyApplication.userInfo.setCart_number(++cart_sum);
                    PreferencesUtils.putString(getActivity(), PreferencesUtils.KEY_USER_INFO, JSONUtil.toJson(MyApplication.userInfo).toString());
                    setCartSum();
                } else if (key.equals("1034")) {
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                getBaseActivity().dismissProgerss();
                getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
            }

            @Override
            public void onUnLogin() {
                getBaseActivity().dismissProgerss();
                getBaseActivity().showLoginSnackbar();
            }
        });
    }

    /**
     * Tag 1 replaces the data and ends the refresh; tag 2 appends and ends the loading state.
     */
    private void refreshList(int tag, ArrayList<GoodVO> datas) {
        BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
        switch (tag) {
            case 1:
                if (datas.size() == 0) {//为0时候
                    // An empty first page returns before the mode update below, so pull-up loading
                    // keeps its earlier mode.
                    visibleNoData();
                    return;
                }
                adapter.setData(datas);
                swipeRefreshLayout.setRefreshing(false);
                break;
            case 2:
                adapter.addItems(datas);
                swipeRefreshLayout.setLoading(false);
                break;
        }
        // e.g. pageNum 2 of allPageNumber 3 keeps pull-up loading, while pageNum 3 of 3 disables
        // it.
        if (pageNum < allPageNumber)
            swipeRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);
        else swipeRefreshLayout.setMode(LSwipeRefreshLayout.Mode.DISABLED);
    }

    public void setCartSum() {
        // Does nothing until both the shared user info and the badge view exist; a count of 0 or
        // less hides the badge.
        if (MyApplication.userInfo != null && goodNumTextView != null) {
            if (MyApplication.userInfo.getCart_number() > 0) {
                goodNumTextView.setVisibility(View.VISIBLE);
                goodNumTextView.setText(MyApplication.userInfo.getCart_number() + "");
            } else
                goodNumTextView.setVisibility(View.GONE);
        }
    }

    /**
     * When isClean is set, the overlay is emptied before the new animation starts. The finally
     * block sets isClean back to true even after success, so the next tap in this state clears the
     * overlay again.
     */
    private void doAnim(Drawable drawable, int[] start_location) {
        if (!isClean)
            setAnim(drawable, start_location);
        else {
            try {
                animation_viewGroup.removeAllViews();
                isClean = false;
                setAnim(drawable, start_location);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isClean = true;
            }

        }
    }

    private FrameLayout createAnimLayout() {
        // The overlay fills the decor view and is transparent, so window coordinates from
        // getLocationInWindow can be used directly as its margins.
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        FrameLayout animLayout = new FrameLayout(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        vg.addView(view);
        // The copy is a 90dp square placed through left and top margins at the source image's
        // window position.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.dp2px(getActivity(), 90), Utils.dp2px(getActivity(), 90));
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setPadding(5, 5, 5, 5);
        view.setLayoutParams(lp);
        return view;
    }

    private void setAnim(Drawable drawable, int[] start_location) {
        // Shrinks from 1.5 times size to nothing around a pivot 10 percent into the view;
        // setFillAfter keeps it at zero size once done.
        Animation mScaleAnimation = new ScaleAnimation(1.5f, 0.0f, 1.5f, 0.0f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
        mScaleAnimation.setDuration(AnimationDuration);
        mScaleAnimation.setFillAfter(true);

        ImageView iview = new ImageView(getActivity());
        iview.setImageDrawable(drawable);
        final View view = addViewToAnimLayout(animation_viewGroup, iview, start_location);
        view.setAlpha(0.6f);
        // 计算位移
        int[] end_location = new int[2];// 存储动画结束位置的X、Y坐标
        cart_btn.getLocationInWindow(end_location);// shopCart是那个购物车

        // Translation is relative to the start point, plus half the cart width on x; e.g. cart at
        // x=900, start x=100 and cart width 80 give 800+40=840. The y offset adds nothing.
        int endX = end_location[0] - start_location[0] + cart_btn.getMeasuredWidth() / 2;// 动画位移的X坐标
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标

        TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, endX,
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, endY);
        Animation mRotateAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(AnimationDuration);
        mTranslateAnimation.setDuration(AnimationDuration);

        // The set shares one interpolator and fills after, so the copy stays shrunk and invisible
        // on the overlay until the overlay is cleared.
        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.setFillAfter(true);
        mAnimationSet.addAnimation(mRotateAnimation);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mTranslateAnimation);

        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Overlapping taps each raise the count, so an early finisher does not clear views
                // that are still moving.
                ++number;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                --number;
                // Only the last animation to end marks the overlay for clearing, and it sends
                // message 0 instead of removing views inside this callback.
                if (number == 0) {
                    isClean = true;
                    myHandler.sendEmptyMessage(0);
                }
            }
        });
        view.startAnimation(mAnimationSet);
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment. Message 0 empties the overlay and resets isClean.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        animation_viewGroup.removeAllViews();
                    } catch (Exception e) {
                    }
                    isClean = false;
                    break;
            }
        }
    };

    @Override
    public void onLowMemory() {
        // Empties the overlay at once; isClean ends false whether or not removal throws.
        isClean = true;
        try {
            animation_viewGroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isClean = false;
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // The simple class name is the tag that both searchGood and add2Shopcart send with their
        // requests.
        Communications.cancelRequest(getClass().getSimpleName());
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart count lives in shared user info, so the badge is redrawn each time the fragment
        // comes back.
        setCartSum();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        // pageNum is raised before the request; the error path for tag 2 lowers it again.
        pageNum++;
        searchGood(2);
    }

}
