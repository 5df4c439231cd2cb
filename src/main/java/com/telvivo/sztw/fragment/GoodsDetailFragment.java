/*
 * Shows one product's detail screen: a banner pager of product images with matching dots, the
 * name, price and current round's join progress, a list of text and image cards, and buttons for
 * favouriting, the cart, direct purchase and related screens. loadData starts getGoodDetail. Its
 * successful response fills bean, feeds setViewData (which calls showList and setViewPagerAdapter)
 * and then requests purchase records through getBuyRecord. good_id and group_id are read from the
 * hosting activity's intent, and group_id falls back to the value in the loaded detail. Every
 * request is sent with the class's simple name as its tag, so onDestroy can cancel all of them
 * with one call.
 */
package com.telvivo.sztw.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.GoodsAnnouncementPreviousActivity;
import com.telvivo.sztw.activity.PayingActivity;
import com.telvivo.sztw.activity.PhotoViewActivity;
import com.telvivo.sztw.activity.ShoppingCartActivity;
import com.telvivo.sztw.activity.SunOrderActivity;
import com.telvivo.sztw.adapter.base.BaseBannerAdapter;
import com.telvivo.sztw.adapter.base.CommonAdapter;
import com.telvivo.sztw.adapter.base.ViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.model.GoodDetailPiclistVO;
import com.telvivo.sztw.model.GoodDetailVO;
import com.telvivo.sztw.model.JoinRecodVO;
import com.telvivo.sztw.model.SettleResultVO;
import com.telvivo.sztw.model.ShareInfoVO;
import com.telvivo.sztw.other.umeng.UmengSocialUtil;
import com.telvivo.sztw.util.ImageUtils;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.OtherUtil;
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
 * The three interfaces keep the banner dots in step with the pager, route the buttons registered
 * in initView to onClick, and send pull-to-refresh to onRefresh.
 */
public class GoodsDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, LSwipeRefreshLayout.SwipeRefreshListener {

    /**
     * One-based page index sent to the purchase-record request; loadData resets it to 1 and
     * onLoadMore increments it.
     */
    private int pageNum = 1;
    /**
     * Total page count reported by the server in the last successful purchase-record response.
     */
    private int allPageNumber;
    /**
     * Time in whole seconds, sent with each purchase-record request. loadData sets it from the
     * clock, for example 5,999 ms becomes 5; each successful record response then replaces it with
     * the server's "time" value.
     */
    private long time;

    private List<JoinRecodVO> joinRecodData = new ArrayList<>();
    /**
     * Backing list of the detail cards; goodDetailAdapter renders it and the item click listener
     * reads it, so showList must change this same instance rather than assign a new list.
     */
    private List<GoodDetailPiclistVO> goodDetailData = new ArrayList<>();

    /**
     * 商品ID
     */
    private String good_id;
    /**
     * 开团记录ID
     */
    private String group_id;

    private CommonAdapter<GoodDetailPiclistVO> goodDetailAdapter;

    /**
     * Parsed detail of the current product; it stays null until getGoodDetail succeeds, and the
     * cart, purchase and previous-announcement actions do nothing while it is null.
     */
    private GoodDetailVO bean;

    private static final int ADD_TO_CAR = 1; //添加到购物车
    private static final int IMMEDIATELY_JOIN = 2; //立即参团

    /**
     * Shows the favourite state; setViewData checks it from the detail's follow_state and
     * collectionGroup sets it from the server's reply.
     */
    private CheckBox collectCheckbox;

    private BannerAdapter adapter;
    private LinearLayout buy_recode_layout;

    private TextView joinNumTV,      //参团人数
            priceNumTV,            //当前价格
            numberTV,
            groupNameTV,
            extraNumTV,
            userJoinNumTV;

    private ScrollView scrollView;
    private ProgressBar progress;
    private ViewPager mViewPager;
    private RadioGroup mDotGroup;

    private LSwipeRefreshLayout swipeRefreshLayout;
    private ListView listview;

    /**
     * Enables the options menu so that onCreateOptionsMenu and onOptionsItemSelected are called
     * for this fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it and passed to the base class as the
        // container argument; the view returned is whatever the base class returns.
        View view = inflater.inflate(R.layout.fragment_goods_detail, container, false);
        return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
    }


    /**
     * Both ids may be absent from the intent; a missing group_id is filled from the loaded detail
     * in getGoodDetail.
     */
    @Override
    protected void getIntentData() {
        group_id = getActivity().getIntent().getStringExtra("group_id");
        good_id = getActivity().getIntent().getStringExtra("good_id");
    }

    @Override
    protected void initView(View rootView) {
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        // Only pull-from-start is enabled here, and showList sets the same mode again after each
        // list update.
        swipeRefreshLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        swipeRefreshLayout.setSwipeRefreshListener(this);
        swipeRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        //ViewPager 轮播
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        //ViewPager 轮播小点
        mDotGroup = (RadioGroup) rootView.findViewById(R.id.dotGroup);
        numberTV = (TextView) rootView.findViewById(R.id.number);
        groupNameTV = (TextView) rootView.findViewById(R.id.good_name);
        //进度条
        progress = (ProgressBar) rootView.findViewById(R.id.progress);
        joinNumTV = (TextView) rootView.findViewById(R.id.join_num);
        priceNumTV = (TextView) rootView.findViewById(R.id.price);
        extraNumTV = (TextView) rootView.findViewById(R.id.extra);
        userJoinNumTV = (TextView) rootView.findViewById(R.id.user_join_number);


        // All five click targets below use this fragment as their listener, and onClick tells them
        // apart by view id.
        TextView btn_go_shopping_cart = (TextView) rootView.findViewById(R.id.btn_go_shopping_cart);
        btn_go_shopping_cart.setOnClickListener(this);
        TextView btn_add_shopping_cart = (TextView) rootView.findViewById(R.id.btn_add_shopping_cart);
        btn_add_shopping_cart.setOnClickListener(this);
        TextView btn_purchase = (TextView) rootView.findViewById(R.id.btn_purchase);
        btn_purchase.setOnClickListener(this);

        ViewGroup layout_detail_img_txt = (ViewGroup) rootView.findViewById(R.id.layout_detail_img_txt);
        layout_detail_img_txt.setOnClickListener(this);
        ViewGroup layout_announcement_previous = (ViewGroup) rootView.findViewById(R.id.layout_announcement_previous);
        layout_announcement_previous.setOnClickListener(this);

        View collectionLayout = rootView.findViewById(R.id.collection);
        collectionLayout.setOnClickListener(this);
        // The checkbox only displays state; taps go to the surrounding collection view, and its
        // checked value is changed in code.
        collectCheckbox = (CheckBox) rootView.findViewById(R.id.collect);

        ViewGroup layout_sun_order = (ViewGroup) rootView.findViewById(R.id.layout_sun_order);
        layout_sun_order.setOnClickListener(this);


        buy_recode_layout = (LinearLayout) rootView.findViewById(R.id.buy_recode_layout);

        //商家图描
        listview = (ListView) rootView.findViewById(R.id.listview);
        // Renders each card by its type: 1 shows only the text, 2 only the image, 3 both; any
        // other type leaves the views as they are.
        goodDetailAdapter = new CommonAdapter<GoodDetailPiclistVO>(getActivity(), goodDetailData, R.layout.item_goods_detail_fragment_child) {
            @Override
            public void convert(ViewHolder helper, GoodDetailPiclistVO item) {
                if (item.getType() == 1) {
                    helper.getView(R.id.fl_card_image).setVisibility(View.GONE);
                    helper.getView(R.id.fl_card_content).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_card_content, item.getWords());
                } else if (item.getType() == 2) {
                    helper.getView(R.id.fl_card_image).setVisibility(View.VISIBLE);
                    helper.getView(R.id.fl_card_content).setVisibility(View.GONE);
                    // img_url may hold several comma-separated paths; only the first is shown, so
                    // "a.jpg,b.jpg" displays a.jpg, prefixed with the server host and passed
                    // through ImageUtils.getImageTypeUrl with the "level_zhong" argument.
                    String[] urls = item.getImg_url().split(",");
                    helper.setImageUrl(R.id.iv_card_image, ImageUtils.getImageTypeUrl("level_zhong", "https://shop.example:8989" + urls[0]), 1);
                } else if (item.getType() == 3) {
                    helper.getView(R.id.fl_card_image).setVisibility(View.VISIBLE);
                    helper.getView(R.id.fl_card_content).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_card_content, item.getWords());
                    String[] urls = item.getImg_url().split(",");
                    helper.setImageUrl(R.id.iv_card_image, ImageUtils.getImageTypeUrl("level_zhong", "https://shop.example:8989" + urls[0]), 1);
                }
            }
        };
        listview.setAdapter(goodDetailAdapter);
        // Opens the photo viewer with every image card's first URL, starting at the tapped card's
        // image.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Text-only cards have no image to open, so taps on them are ignored.
                if (goodDetailData.get(position).getType() == 1) return;
                String img_url = goodDetailData.get(position).getImg_url();
                int posi = 0;
                ArrayList<String> imgs = new ArrayList<String>();
                // Collects the first URL of each type 2 or 3 card in list order and records where
                // the tapped card's image lands. With types [1, 2, 3, 2] and a tap on position 3,
                // imgs gets three entries and posi becomes 2; if two cards share the same img_url
                // string, posi ends at the later one.
                for (int i = 0; i < goodDetailData.size(); i++) {
                    int type = goodDetailData.get(i).getType();
                    if (type == 2 || type == 3) {
                        String url = goodDetailData.get(i).getImg_url();
                        String[] urls = url.split(",");
                        imgs.add("https://shop.example:8989" + urls[0]);
                        if (img_url.equals(url)) posi = imgs.size() - 1;
                    }
                }
                Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                intent.putExtra("position", posi);
                intent.putStringArrayListExtra("imgs", imgs);
                startActivity(intent);
            }
        });
    }

    /**
     * Flags meant to hide the loading view only after both the detail and the record responses
     * have come in; getBuyRecord sets requestBuyRecord and tests both.
     */
    private boolean requestDetail = false;
    private boolean requestBuyRecord = false;

    /**
     * Starts a full reload: the page returns to 1 and the record time is reset to the current
     * second before the detail request goes out, so the first record page is asked for relative to
     * now.
     */
    @Override
    protected void loadData() {
        pageNum = 1;
        time = new Date().getTime() / 1000l;
        visibleLoading();
        getGoodDetail();
    }

    /**
     * 获取商品详情
     */
    private void getGoodDetail() {
        // The token is sent only when one is stored, and requestToken tells Communications whether
        // the request carries it, so guests can still load the detail.
        HashMap<String, Object> pamras = new HashMap<String, Object>();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        Boolean requestToken = false;
        if (!Utils.isEmpty(token)) {
            requestToken = true;
            pamras.put("token", token);
        }
        String url = "https://shop.example:8989/goods/" + good_id;
        Communications.stringGetRequest(requestToken, pamras, url, getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                int key = JSONUtil.getInt(response, "key");
                // Only key 1 is a usable reply; for any other key the screen keeps its old data
                // and only the loading and refresh indicators are cleared below.
                switch (key) {
                    case 1:
                        bean = JSONUtil.fromJson(JSONUtil.getJSONObject(response, "data").toString(), GoodDetailVO.class);
                        setViewData(bean);
                        // The fallback must run before getBuyRecord, because the record URL is
                        // built from group_id.
                        if (Utils.isEmpty(group_id)) {
                            group_id = bean.getGroup_id();
                        }
                        getBuyRecord(1);
                        break;
                    default:

                        break;

                }
                // Runs for every key, so a pull-to-refresh spinner is stopped even when the server
                // returns no data.
                inVisibleLoading();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                // A network failure replaces the content with the base class's no-network view.
                visibleNoNetWork();
            }

            @Override
            public void onUnLogin() {

            }
        });

    }

    private CommonAdapter<JoinRecodVO> joinAdapter;

    /**
     * 购买记录
     */
    private void getBuyRecord(final int tag) {
        HashMap<String, Object> pamras = new HashMap<>();
        pamras.put("pageNum", pageNum);
        // time is a long and is sent as its decimal string.
        pamras.put("time", time + "");
        String url = "https://shop.example:8989/goods/" + group_id + "/data";
        Communications.stringGetRequest(false, pamras, url, getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                int key = JSONUtil.getInt(response, "key");
                List<JoinRecodVO> list = new ArrayList<>();
                switch (key) {
                    case 1:
                        // On success the list is parsed with a TypeToken because Gson needs the
                        // generic element type, and the server's time and allPageNumber replace
                        // the local values for the next page.
                        list = JSONUtil.fromJson(JSONUtil.getJSONArray(response, "list").toString(), new TypeToken<List<JoinRecodVO>>() {
                        }.getType());
                        time = JSONUtil.getLong(response, "time");
                        allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                        break;
                    default:
                        if (tag == 2) {
                            getBaseActivity().showTost("没有更多记录了...", Toast.LENGTH_SHORT);
                        }
                        break;
                }
                // The loading view is hidden here only if requestDetail is also true; on a
                // transport error it is hidden unconditionally.
                requestBuyRecord = true;
                if (requestDetail && requestBuyRecord)
                    inVisibleLoading();
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                inVisibleLoading();
            }

            @Override
            public void onUnLogin() {

            }
        });
    }

    /**
     * 收藏商品
     */
    private void collectionGroup() {
        // The progress dialog shown here is dismissed in each of the three callbacks, including
        // onUnLogin.
        getBaseActivity().showProgress(getClass().getSimpleName());
        HashMap<String, Object> params = new HashMap<String, Object>();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        params.put("good_id", good_id);
        // The same POST is sent whether or not the product is already favourited; the reply's key
        // decides the new checkbox state, 0 meaning not favourited and 1 favourited, and any other
        // key leaves it unchanged.
        Communications.stringRequestData(true, true, token, params, "https://shop.example:8989/user/follow_good", Request.Method.POST, getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                getBaseActivity().dismissProgerss();
                int key = JSONUtil.getInt(response, "key");
                switch (key) {
                    case 0:
                        collectCheckbox.setChecked(false);
                        getBaseActivity().showTost("取消收藏", Toast.LENGTH_SHORT);
                        break;
                    case 1:
                        collectCheckbox.setChecked(true);
                        getBaseActivity().showTost("收藏成功", Toast.LENGTH_SHORT);
                        break;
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
     * 商品添加到购物车
     */
    private void add2Shopcart(int tag) {
        // Nothing happens, not even a progress dialog, until the detail has loaded.
        if (bean != null) {
            getBaseActivity().showProgress(getClass().getSimpleName());
            String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
            HashMap<String, Object> params = new HashMap<>();
            params.put("good_id", bean.getGood_id());
            Communications.stringRequestData(true, false, token, params, "https://shop.example:8989/user/add_shop_carts", Request.Method.POST, getClass().getSimpleName(), new RequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    getBaseActivity().dismissProgerss();
                    // The key is compared as a string here, unlike the int reads elsewhere in this
                    // class.
                    String key = JSONUtil.getString(response, "key");
                    // On "1035" the cart count cached in MyApplication.userInfo is raised by one,
                    // for example from 4 to 5, and the whole user object is written back to
                    // preferences as JSON so the stored copy matches; on "1034" only the server
                    // message is shown, and other keys show nothing.
                    if (key.equals("1035")) {
                        int cart_sum = MyApplication.userInfo.getCart_number();
                        MyApplication.userInfo.setCart_number(++cart_sum);
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.KEY_USER_INFO, JSONUtil.toJson(MyApplication.userInfo).toString());
                        OtherUtil.showToast(getActivity(), JSONUtil.getString(response, "message"));
                    } else if (key.equals("1034")) {
                        OtherUtil.showToast(getActivity(), JSONUtil.getString(response, "message"));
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
    }


    /**
     * 商品直接购买
     *
     * @param good_id 商品ID
     */
    private void buyDirectory(String good_id) {
        getBaseActivity().showProgress(getClass().getSimpleName());
        HashMap<String, Object> params = new HashMap<String, Object>();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        params.put("good_id", good_id);
        // On key "1" the settlement result is parsed and passed to PayingActivity under the
        // "settle" extra, which requires SettleResultVO to be Serializable or Parcelable; any
        // other key shows the server's message.
        Communications.stringRequestData(true, false, token, params, "https://shop.example:8989/user/r_settle", Request.Method.POST, getClass().getSimpleName(),
                new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        getBaseActivity().dismissProgerss();

                        String key = JSONUtil.getString(response, "key");
                        if (key.equals("1")) {
                            SettleResultVO settle = JSONUtil.fromJson(JSONUtil.getJSONObject(response, "data").toString(),
                                    SettleResultVO.class);
                            //接下来调转至支付界面
                            Intent inten = new Intent(getActivity(), PayingActivity.class);
                            inten.putExtra("settle", settle);
                            startActivity(inten);
                        } else {
                            String msg = JSONUtil.getString(response, "message");
                            getBaseActivity().showTost(msg, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        getBaseActivity().dismissProgerss();
                        // Empty error text is not shown, so a failure can end silently with only
                        // the progress dialog dismissed.
                        if (!Utils.isEmpty(errorInfo)) {
                            getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
                        }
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
     * @param group_id
     */
    private void getShareInfo(String group_id) {
        getBaseActivity().showProgress(getClass().getSimpleName());
        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = "https://shop.example:8989/share_group/" + group_id;
        // The share lookup is keyed by the group_id parameter, not by the field of the same name,
        // and is sent without a token.
        Communications.stringGetRequest(false, params, url, getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                int key = JSONUtil.getInt(response, "key");
                // Key 1 opens the share sheet with the parsed title, content and link; any other
                // key shows a fixed failure toast instead of the server message.
                if (key == 1) {
                    ShareInfoVO shareInfo = JSONUtil.fromJson(JSONUtil.getJSONObject(response, "data").toString(),
                            ShareInfoVO.class);
                    showShareDialog(shareInfo);
                } else {
                    String msg = JSONUtil.getString(response, "message");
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

    /**
     * 显示分享底部弹窗
     *
     * @param shareInfo
     */
    private void showShareDialog(final ShareInfoVO shareInfo) {
        // Opens pop_share as a bottom dialog. Each of its five buttons shares the same title,
        // content and URL to a different SHARE_MEDIA target through UmengSocialUtil, and the share
        // callbacks take no action.
        DialogFactory.showDialog(getActivity(), R.layout.pop_share, R.style.CustomDialog, R.style.popwin_anim_style, Gravity.BOTTOM, 1,
                0, new DialogFactory.DialogListener() {
                    @Override
                    public void OnInitViewListener(View v, final Dialog dialog) {
                        v.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.QQ, shareInfo.getTitle(),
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
                        v.findViewById(R.id.sina).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.SINA, shareInfo.getTitle(),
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
                                UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.WEIXIN, shareInfo.getTitle(),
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
                        v.findViewById(R.id.weixin_q).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, shareInfo.getTitle(),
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
                                UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.QZONE, shareInfo.getTitle(),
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

                    }
                });
    }


    /**
     * 显示下拉信息内容
     *
     * @param result
     * @param tag
     */
    private void showList(List<GoodDetailPiclistVO> result, int tag) {
        if (result != null) {
            switch (tag) {
                case 1:
                    swipeRefreshLayout.setRefreshing(false);
                    goodDetailData.clear();
                    goodDetailData.addAll(result);
                    // The adapter is given the same list instance it already holds, so it
                    // refreshes from the changed contents.
                    goodDetailAdapter.onDateChange(goodDetailData);
                    break;
                case 2:
                    swipeRefreshLayout.setLoading(false);
                    goodDetailData.addAll(result);
                    goodDetailAdapter.onDateChange(goodDetailData);
                    break;
            }
            swipeRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        }
    }

    /**
     * 设置控件数据
     *
     * @param bean
     */
    private void setViewData(GoodDetailVO bean) {
        // A null bean leaves every view as it was.
        if (bean != null) {
            // Rebuilds the card list and the banner first, so both are replaced on each successful
            // reload.
            showList(bean.getPicList(), 1);
            setViewPagerAdapter(bean.getGood_img());
            groupNameTV.setText(bean.getGood_name());

            // The price also serves as the progress maximum, and the remaining count is price
            // minus joined. With price 100 and 37 joined, the bar is at 37 of 100 and the
            // remaining text shows 63.
            int price = bean.getGood_price();
            priceNumTV.setText("￥" + price);
            // 当前一期：期数、已参与 / 剩余人次、我的参与人次与进度
            if (bean.getNumber() != null) {
                // join_number is converted to an int by Utils.isInteger before it is used for the
                // bar and the texts.
                int join_num = Utils.isInteger(bean.getJoin_number());
                numberTV.setText("第" + bean.getNumber() + "期");
                progress.setMax(price);
                progress.setProgress(join_num);
                joinNumTV.setText(String.format(getString(R.string.joined_num), join_num));
                extraNumTV.setText(String.format(getString(R.string.extra_num), price - join_num));
                userJoinNumTV.setText(String.format(getString(R.string.my_join_num), bean.getUser_join_number()));
            }
            // Only state 1 checks the box; other values leave it as it is, so it is never
            // unchecked here.
            int follow = bean.getFollow_state();
            if (follow == 1) {
                collectCheckbox.setChecked(true);
            }
        }
    }

    /**
     * 设置轮播
     *
     * @param imgStr
     */
    private void setViewPagerAdapter(String imgStr) {
        // A null image string leaves the previous banner and dots in place.
        if (imgStr != null) {
            // One dot is made per comma-separated image, and the dot's id is its index, so "a,b,c"
            // gives dots 0, 1 and 2, and check(0) selects the first.
            String[] picArray = imgStr.split(",");
            // Old dots are removed first so that a reload does not add a second set.
            mDotGroup.removeAllViews();
            for (int i = 0; i < picArray.length; i++) {
                RadioButton bu = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.dots_layout, null);
                bu.setPadding(8, 0, 0, 0);
                bu.setId(i);
                mDotGroup.addView(bu);
            }
            adapter = new BannerAdapter(picArray, mViewPager, R.layout.item_banner, R.id.iv_banner);
            // The listener must be in place for onPageSelected to move the selected dot as the
            // pager turns.
            mViewPager.addOnPageChangeListener(this);
            adapter.notifyCarouselBanner(true);
            mViewPager.setAdapter(adapter);
            mDotGroup.check(0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    /**
     * Marks the dot at the selected index; position must be below the number of dots created in
     * setViewPagerAdapter, or getChildAt returns null.
     */
    @Override
    public void onPageSelected(int position) {
        if (mDotGroup != null) {
            ((RadioButton) mDotGroup.getChildAt(position)).toggle();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this switch reacts to the ids registered in
        // initView.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.collection://收藏按钮
                // Favouriting, both cart buttons and purchase run only when OtherUtil.checkLogin
                // passes for this fragment.
                if (OtherUtil.checkLogin(this)) {
                    collectionGroup();
                }
                break;
            case R.id.btn_go_shopping_cart:
                if (OtherUtil.checkLogin(this)) {
                    add2Shopcart(2);
                }
                break;
            case R.id.layout_announcement_previous://往期公告
                // Needs the loaded detail because the previous-announcement screen is opened with
                // the detail's good_id.
                if (bean == null) break;
                Intent before = new Intent(getActivity(), GoodsAnnouncementPreviousActivity.class);
                before.putExtra("good_id", bean.getGood_id());
                startActivity(before);
                break;
            case R.id.layout_sun_order://晒单
                // Opens the share-order screen with a title string from resources; it needs
                // neither login nor loaded data.
                Intent intent = new Intent(getActivity(), SunOrderActivity.class);
                intent.putExtra("name_sunOrder", getString(R.string.goods_share_sun_order));
                startActivity(intent);
                break;
            case R.id.btn_add_shopping_cart://添加到购物车
                if (OtherUtil.checkLogin(this)) {
                    add2Shopcart(1);
                }
                break;
            case R.id.btn_purchase://直接购买
                // Purchase uses the good_id from the loaded detail, so it also needs bean.
                if (OtherUtil.checkLogin(this) && bean != null) {
                    buyDirectory(bean.getGood_id());
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.goods_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the user is not logged in the event is consumed and the cart is not opened; when
        // logged in the cart opens and the event still goes to the base class.
        if (item.getItemId() == R.id.action_go_shopping_cart) {
            if (OtherUtil.checkLogin(this)) {
                startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
            } else {
                return Boolean.TRUE;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroy() {
        // Every request in this class was sent with this same tag, so this one call covers them
        // all, and it runs before the base class's teardown.
        Communications.cancelRequest(getClass().getSimpleName());
        super.onDestroy();
    }

    /**
     * A pull-down reruns the whole first load: the page index, the time, the detail and then the
     * records.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        pageNum++;
    }

    /**
     * Opens the same bottom share sheet as showShareDialog, but each of its five buttons only
     * dismisses the dialog.
     */
    public void showPopShare() {
        DialogFactory.showDialog(getContext(), R.layout.pop_share, R.style.CustomDialog, R.style.popwin_anim_style, Gravity.BOTTOM, 1, 0,
                new DialogFactory.DialogListener() {
                    @Override
                    public void OnInitViewListener(View v, final Dialog dialog) {
                        v.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        v.findViewById(R.id.sina).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        v.findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        v.findViewById(R.id.weixin_q).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        v.findViewById(R.id.qzone).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    }
                });
    }


    /**
     * 轮播
     */
    private class BannerAdapter extends BaseBannerAdapter {
        private String[] datas;

        public BannerAdapter(String[] datas, ViewPager viewPager, int bannerLayoutId,
                             int imageViewId) {
            super(viewPager, bannerLayoutId, imageViewId);
            this.datas = datas;
        }

        @Override
        public int getBannerCount() {
            // A null array counts as an empty banner.
            return datas == null ? 0 : datas.length;
        }

        @Override
        public void setImage(int position, ImageView banner) {
            // Each entry is a server path and is loaded from the fixed host prefix plus that path.
            Communications.setNetImage("https://shop.example:8989" + datas[position], banner, 2);
        }

        @Override
        public void onBannerClicked(int position) {
            // Clicks are only logged, with the adapter's own class name as the log tag.
            Log.e(getClass().getSimpleName(), "onBannerClicked----->" + position);
        }
    }
}
