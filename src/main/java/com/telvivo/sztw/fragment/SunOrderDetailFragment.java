/*
 * Shows one shared order, picked by the "show_id" intent extra, and lets the user like it, comment
 * on it, open its photos and open commenters' profiles. loadData starts the detail request and the
 * first reply page at the same time, and the loading view is hidden once both callbacks have set
 * their flags. The detail response fills the views through setViewData. Each reply page passes
 * through showReplys into the replys list, which also backs the list adapter. pageNum,
 * allPageNumber and the server-supplied time value link getReplys, showReplys and the swipe
 * layout's refresh and load-more callbacks. Likes and comments change the counters and the cached
 * bean in place instead of reloading the page.
 */
package com.telvivo.sztw.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.PersonalCenterOthersActivity;
import com.telvivo.sztw.activity.PhotoViewActivity;
import com.telvivo.sztw.activity.SunOrderDetailActivity;
import com.telvivo.sztw.adapter.base.CommonAdapter;
import com.telvivo.sztw.adapter.base.ViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.model.CommentVO;
import com.telvivo.sztw.model.ShareInfoVO;
import com.telvivo.sztw.model.ShareOrderDetailVO;
import com.telvivo.sztw.other.umeng.UmengSocialUtil;
import com.telvivo.sztw.util.AppTypeUtil;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.DialogFactory;
import com.telvivo.sztw.widget.NoScrollGridView;
import com.telvivo.sztw.widget.NoScrollListView;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SunOrderDetailFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener, View.OnClickListener {
    /**
     * Used as the tag for network requests and progress dialogs, so onDestroy can cancel every
     * request sent under it.
     */
    private static final String TAG = "CircleSunOrderFragment";
    private LSwipeRefreshLayout mSwipeLayout;
    /**
     * Set in onActivityCreated and used as the Context for adapters, the popup inflater and the
     * share dialog.
     */
    private SunOrderDetailActivity context;

    /**
     * Read from the activity intent and placed in the detail and reply-list URLs.
     */
    private String show_id;
    /**
     * Stays null until the detail request succeeds, and setViewData does nothing while it is null.
     * The like and comment handlers read its show id and counters.
     */
    private ShareOrderDetailVO bean;
    private ImageView user_icon_img;
    private TextView user_name;
    private TextView release_time;
    private TextView dongtai_content;
    private NoScrollGridView imgGridView;
    private TextView good_name;
    private ImageView good_img;
    private TextView luck_number;
    private TextView user_join_number;
    private TextView finish_time;
    private NoScrollListView reply_listView;
    private TextView share;
    private TextView comment;
    private TextView good;
    /**
     * The same list instance is handed to the reply adapter in showReplys, so changing it and then
     * calling onDateChange refreshes the list on screen.
     */
    private List<CommentVO> replys = new ArrayList<>();

    /**
     * Each flag is set by its request's response callback, and loading is hidden only when both
     * are true. Nothing shown here clears them, so after the first load either response on its own
     * hides loading.
     */
    private boolean requestDetail = false, requestReply = false;
    /**
     * The reply page currently shown: 1 after loadData, raised by onLoadMore and lowered again if
     * that load fails.
     */
    private int pageNum = 1;
    private int allPageNumber = 1;
    /**
     * Snapshot timestamp sent with every reply page. loadData sets it to seconds since the epoch
     * (1,700,000,000,123 ms / 1000 = 1,700,000,000), and each successful reply response replaces
     * it with the server's "time".
     */
    private long time;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sun_order_detail, container, false);
        // The inflated layout is passed to the base class as the container argument, and the view
        // the base class returns is the one used.
        return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            // The cast is only done while the fragment is attached. setViewData runs either way
            // but draws nothing until bean has loaded.
            context = (SunOrderDetailActivity) getActivity();
        }
        setViewData();
    }

    @Override
    protected void getIntentData() {
        show_id = getActivity().getIntent().getStringExtra("show_id");
    }

    @Override
    protected void initView(View view) {
        // The loading view stays up until both initial requests have answered.
        visibleLoading();
        mSwipeLayout = (LSwipeRefreshLayout) view.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        // Only pull-to-refresh is enabled at first; showReplys turns on load-more once it knows
        // more pages exist.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);

        user_name = (TextView) view.findViewById(R.id.user_name);
        user_icon_img = (ImageView) view.findViewById(R.id.user_icon_img);
        release_time = (TextView) view.findViewById(R.id.release_time);
        dongtai_content = (TextView) view.findViewById(R.id.dongtai_content);
        imgGridView = (NoScrollGridView) view.findViewById(R.id.imgGridView);
        good_img = (ImageView) view.findViewById(R.id.good_img);
        good_name = (TextView) view.findViewById(R.id.good_name);
        luck_number = (TextView) view.findViewById(R.id.luck_number);
        user_join_number = (TextView) view.findViewById(R.id.user_join_number);
        finish_time = (TextView) view.findViewById(R.id.finish_time);
        reply_listView = (NoScrollListView) view.findViewById(R.id.reply_listView);
        imgGridView.setFocusable(false);
        reply_listView.setFocusable(false);

        share = (TextView) view.findViewById(R.id.share);
        comment = (TextView) view.findViewById(R.id.comment);
        good = (TextView) view.findViewById(R.id.good);
        // A single listener class tells the three footer actions apart by the ORDER_OPERATE value
        // passed to it.
        share.setOnClickListener(new MyOnClickListener(AppTypeUtil.ORDER_OPERATE.SHARE));
        comment.setOnClickListener(new MyOnClickListener(AppTypeUtil.ORDER_OPERATE.REPLY));
        good.setOnClickListener(new MyOnClickListener(AppTypeUtil.ORDER_OPERATE.GOOD));
    }


    @Override
    protected void loadData() {
        // A refresh always restarts paging at page 1 with a new time snapshot, then reloads both
        // the detail and the first reply page.
        pageNum = 1;
        time = new Date().getTime() / 1000;
        getShowDetail();
        getReplys(1);
    }

    /**
     * GET for the order detail. The token is added only when one is stored, so the request also
     * goes out without a login. On key 1 the "data" object becomes bean and is drawn; any other
     * key shows the no-data view.
     */
    private void getShowDetail() {
        visibleLoading();
        HashMap<String, Object> params = new HashMap<>();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        if (!Utils.isEmpty(token)) {
            params.put("token", token);
        }
        String url = "https://api.example:8989/shows/" + show_id;
        Communications.stringGetRequest(false, params, url, TAG, new RequestCallBack() {
            @Override
            public void onUnLogin() {

            }

            @Override
            public void onResponse(JSONObject response) {
                requestDetail = true;
                if (requestDetail && requestReply) {
                    inVisibleLoading();
                }
                int key = JSONUtil.getInt(response, "key");
                if (key == 1) {
                    bean = JSONUtil.fromJson(JSONUtil.getJSONObject(response, "data").toString(), ShareOrderDetailVO.class);
                    setViewData();
                } else {
                    visibleNoData();
                }

            }

            @Override
            public void onErrorResponse(String errorInfo) {
                visibleNoNetWork();
            }
        });
    }

    /**
     * tag 1 loads the first page and replaces the list; tag 2 appends the next page. The request
     * carries pageNum and the time snapshot. On key 1 it also saves the server's time and
     * allPageNumber; on any other key an empty list goes to showReplys.
     */
    private void getReplys(final int tag) {
        HashMap<String, Object> params = new HashMap<>();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        if (!Utils.isEmpty(token)) {
            params.put("token", token);
        }
        params.put("pageNum", "" + pageNum);
        params.put("time", "" + time);
        String url = "https://api.example:8989/shows/" + show_id + "/evaluateList";
        Communications.stringGetRequest(false, params, url, TAG, new RequestCallBack() {
            @Override
            public void onUnLogin() {

            }

            @Override
            public void onResponse(JSONObject response) {
                requestReply = true;
                if (requestDetail && requestReply) {
                    inVisibleLoading();
                }
                int key = JSONUtil.getInt(response, "key");
                // Starts empty so showReplys always gets a non-null list, even when key is not 1.
                List<CommentVO> datas = new ArrayList<>();
                if (key == 1) {
                    datas = JSONUtil.fromJson(JSONUtil.getJSONArray(response, "list").toString(), new TypeToken<List<CommentVO>>() {
                    }.getType());
                    time = JSONUtil.getLong(response, "time");
                    allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                }
                showReplys(datas, tag);
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                mSwipeLayout.stopRefresh();
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again: if page 3 fails, pageNum goes back to 2 and the next attempt
                // requests 3.
                if (tag == 2) {
                    pageNum--;
                }
                visibleNoNetWork();
            }
        });

    }


    /**
     * Posts the popup's text as a comment. Empty text shows a toast and sends nothing. On key 1
     * the counter rises by one and a local CommentVO built from the current user is added to the
     * list without reloading it.
     */
    private void replyOrder() {
        reply_content = reply_contentEditText.getText().toString();
        if (reply_content.equals("")) {
            getBaseActivity().showTost("请输入回复内容!", Toast.LENGTH_SHORT);
            return;
        }
        hidePop();
        getBaseActivity().showSoftKeyboard();
        getBaseActivity().showProgress(TAG);
        HashMap<String, Object> params = new HashMap<>();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        params.put("token", token);
        params.put("comment", reply_content);
        // bean must already be loaded here, because its show id is part of the URL.
        String url = "https://api.example:8989/user/shows/" + bean.getShow_id() + "/comment";
        // This request is tagged with the class's simple name instead of TAG.
        Communications.stringPostRequest(true, params, url, this.getClass().getSimpleName().toString(), new RequestCallBack() {
            @Override
            public void onUnLogin() {
                getBaseActivity().dismissProgerss();
                getBaseActivity().showLoginSnackbar();
            }

            @Override
            public void onResponse(JSONObject response) {
                getBaseActivity().dismissProgerss();
                int key = JSONUtil.getInt(response, "key");
                if (key == 1) {
                    // reply_number is a numeric string: "7" becomes 8, which is shown and stored
                    // back as "8".
                    int replySize = Integer.parseInt(bean.getReply_number()) + 1;
                    comment.setText("" + replySize);
                    bean.setReply_number("" + replySize);

                    CommentVO commentVO = new CommentVO();
                    commentVO.setComment(reply_content);
                    commentVO.setUser_pic(MyApplication.userInfo.getUser_pic());
                    commentVO.setUsername(MyApplication.userInfo.getUsername());
                    // create_time is stored as milliseconds in a string, the same form the row
                    // binder parses with Long.parseLong.
                    commentVO.setCreate_time("" + new Date().getTime());
                    replys.add(commentVO);

                    CommonAdapter<CommentVO> adapter = (CommonAdapter<CommentVO>) reply_listView.getAdapter();
                    // Sorting before the list is redrawn keeps the new comment in newest-first
                    // order among the loaded replies.
                    sortReplys();
                    if (adapter == null) {
                        // no reply list shown yet: build it from the current replies
                        showReplys(new ArrayList<>(replys), 1);
                    } else {
                        // The adapter already holds replys, so passing the same list after sorting
                        // shows the new comment.
                        adapter.onDateChange(replys);
                    }
                } else {
                    String msg = JSONUtil.getString(response, "message");
                    getBaseActivity().showTost(msg, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                getBaseActivity().dismissProgerss();
                if (!Utils.isEmpty(errorInfo)) {
                    getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Applies one reply page to the list and then decides whether load-more stays available. An
     * empty first page hides the list, but the mode check below still runs.
     */
    private void showReplys(List<CommentVO> datas, int tag) {
        switch (tag) {
            case 1:
                mSwipeLayout.setRefreshing(false);
                if (datas == null || datas.size() == 0) {
                    reply_listView.setVisibility(View.GONE);
                    break;
                }

                // replys is cleared before datas is copied in, so callers that pass replys itself
                // must pass a copy, as replyOrder does.
                replys.clear();
                replys.addAll(datas);
                reply_listView.setVisibility(View.VISIBLE);
                // A new adapter is created on every first-page load, and it is bound directly to
                // replys.
                reply_listView.setAdapter(new CommonAdapter<CommentVO>(context.getApplicationContext(), replys, R.layout.list_item_share_order_reply) {
                    @Override
                    public void convert(ViewHolder helper, final CommentVO item) {
                        ImageView uer_icon = helper.getView(R.id.user_icon_img);
                        Communications.setNetImage(item.getUser_pic(), uer_icon, 1);
                        helper.setText(R.id.user_name, item.getUsername());
                        // create_time is parsed as a millisecond count; a value that is not a
                        // number throws here while the row is being drawn.
                        helper.setText(R.id.time, Utils.getReleaseTime(new Date(Long.parseLong(item.getCreate_time()))));
                        helper.setText(R.id.content, item.getComment());
                        uer_icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //查看用户信息
                                Intent intent = new Intent(SunOrderDetailFragment.this.getActivity(), PersonalCenterOthersActivity.class);
                                intent.putExtra("user_id", item.getUser_id());
                                startActivity(intent);
                            }
                        });
                    }
                });
                break;
            case 2:
                // Appends to the list the existing adapter already holds. This path expects that a
                // first page has already set an adapter.
                replys.addAll(datas);
                mSwipeLayout.stopRefresh();
                mSwipeLayout.setLoading(false);
                CommonAdapter adapter = (CommonAdapter) reply_listView.getAdapter();
                adapter.onDateChange(replys);
                break;

        }
        // Load-more stays on only while pages remain. With pageNum 2 and allPageNumber 3 the mode
        // becomes BOTH; at pageNum 3 it goes back to pull-from-start only.
        if (pageNum < allPageNumber) {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
        } else {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        }
    }

    /**
     * Sorts replys newest first by comparing create_time as strings in reverse. For example,
     * "1700000000500" sorts before "1700000000123". This matches numeric order only when both
     * values have the same number of digits.
     */
    protected void sortReplys() {
        Collections.sort(replys, new Comparator<CommentVO>() {
            @Override
            public int compare(CommentVO lhs, CommentVO rhs) {
                return -(lhs.getCreate_time().compareTo(rhs.getCreate_time()));
            }
        });

    }

    /**
     * Built once by showReplyPop and reused afterwards. reply_content holds the text of the last
     * send attempt.
     */
    private PopupWindow replyPop;
    private String reply_content;
    private EditText reply_contentEditText;

    private void hidePop() {
        if (replyPop != null && replyPop.isShowing()) {
            replyPop.dismiss();
        }
    }

    /**
     * The first call builds the popup and wires it up; every later call only shows it again. The
     * send button and the keyboard's send or Enter key both go to replyOrder.
     */
    private void showReplyPop() {
        if (replyPop == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.pop_reply, null);

            // The EditText is looked up only once, and replyOrder reads the comment text from it.
            if (reply_contentEditText == null) {
                reply_contentEditText = (EditText) layout
                        .findViewById(R.id.reply_content);
            }
            layout.findViewById(R.id.send).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replyOrder();
                        }
                    });
            reply_contentEditText
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_SEND
                                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                replyOrder();
                                // Returning true consumes the send or Enter action so the editor
                                // does not also handle it.
                                return true;
                            }
                            return false;
                        }
                    });
            // The popup is full width and as tall as its content, and it is shown at the bottom of
            // the activity window.
            replyPop = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            replyPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // The input method is allowed and the window resizes for it, so the keyboard does not
            // cover the text field; focusable is needed for the EditText to receive typing.
            replyPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            replyPop.setFocusable(true);
            BitmapDrawable bitmapDrawable = new BitmapDrawable();
            replyPop.setBackgroundDrawable(bitmapDrawable);
        }
        replyPop.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        context.showSoftKeyboard();

    }


    /**
     * Binds a footer view to one ORDER_OPERATE value. GOOD toggles the like, REPLY opens the
     * comment popup, and SHARE only shows a toast.
     */
    class MyOnClickListener implements View.OnClickListener {
        private AppTypeUtil.ORDER_OPERATE tag;

        public MyOnClickListener(AppTypeUtil.ORDER_OPERATE tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            if (tag.equals(AppTypeUtil.ORDER_OPERATE.GOOD)) {
                upGood();
            } else if (tag.equals(AppTypeUtil.ORDER_OPERATE.SHARE)) {
                getBaseActivity().showTost("敬请期待...", Toast.LENGTH_LONG);
            } else if (tag.equals(AppTypeUtil.ORDER_OPERATE.REPLY)) {
                LogUtil.LogD("回复");
                showReplyPop();
            }
        }
    }

    /**
     * Opens a bottom dialog from the pop_share layout. Five buttons each call
     * UmengSocialUtil.socialShare for one platform with the same title, content and URL. Their
     * share listeners are empty, so success, failure and cancel all pass with no feedback.
     */
    private void showShareDialog(final ShareInfoVO shareInfo) {
        DialogFactory.showDialog(getActivity(), R.layout.pop_share, R.style.CustomDialog, R.style.popwin_anim_style, Gravity.BOTTOM, 1, 0, new DialogFactory.DialogListener() {
            @Override
            public void OnInitViewListener(View v, Dialog dialog) {
                {
                    v.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            UmengSocialUtil.socialShare(context, SHARE_MEDIA.QQ, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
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
                            UmengSocialUtil.socialShare(context, SHARE_MEDIA.SINA, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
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
                            UmengSocialUtil.socialShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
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

            }
        });
    }


    /**
     * Copies the loaded bean into the header views, counters and photo grid. It returns at once
     * while bean is null, which lets onActivityCreated call it before any data has arrived.
     */
    private void setViewData() {
        if (bean != null) {
            String user_pic = bean.getUser_pic();
            Communications.setNetImage(user_pic, user_icon_img, 1);
            user_name.setText(bean.getUsername());
            // create_time goes straight into the Date constructor, which takes milliseconds, while
            // finish_time is formatted through Utils.hSec2Date.
            release_time.setText(Utils.getReleaseTime(new Date(bean.getCreate_time())));
            dongtai_content.setText(bean.getContent());
            Communications.setNetImage(bean.getThumbnail(), good_img, 3);
            // The mall_name string resource is filled in with the order's number and the goods
            // name.
            good_name.setText(String.format(getString(R.string.mall_name), bean.getNumber(), bean.getGood_name()));
            luck_number.setText(bean.getLuck_number());
            user_join_number.setText(bean.getUser_join_number() + "人次");
            finish_time.setText(Utils.hSec2Date(bean.getFinish_time(), "yyyy-MM-dd HH:mm:ss"));

            share.setText(bean.getShare_number());
            comment.setText(bean.getReply_number());
            good.setText(bean.getLike_number());

            // show_pic is a ";"-separated list of image URLs: "a.jpg;b.jpg" gives two grid cells.
            // An empty value gives no pictures and hides the grid. String.split drops trailing
            // empty parts, so "a.jpg;" gives one cell.
            String[] picArray = Utils.isEmpty(bean.getShow_pic()) ? new String[0] : bean.getShow_pic().split(";");
            if (picArray == null || picArray.length == 0) {
                imgGridView.setVisibility(View.GONE);
                return;
            }
            final ArrayList<String> imgs = new ArrayList<>();
            for (String pic : picArray) {
                imgs.add(pic);
            }
            imgGridView.setVisibility(View.VISIBLE);
            imgGridView.setAdapter(new CommonAdapter<String>(context.getApplicationContext(), imgs, R.layout.grid_item_share_order_img) {
                @Override
                public void convert(ViewHolder helper, String item) {
                    helper.setImageUrl(R.id.item_img, item, 3);
                }
            });
            imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The URL list is split again from bean on each click and sent with the tapped
                    // position, so PhotoViewActivity opens at that image.
                    String[] picArray = bean.getShow_pic().split(";");
                    ArrayList<String> imgs = new ArrayList<>();
                    for (String pic : picArray) {
                        imgs.add(pic);
                    }
                    Intent photoView = new Intent(context, PhotoViewActivity.class);
                    photoView.putExtra("position", position);
                    photoView.putStringArrayListExtra("imgs", imgs);
                    startActivity(photoView);
                }
            });
        }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads everything from page 1.
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request; getReplys lowers it again if the request
        // fails.
        pageNum++;
        getReplys(2);
    }

    /**
     * Posts a like toggle for the current order. Key 1 means a like was added and key 0 means one
     * was removed, so the counter moves by plus or minus one: "12" becomes 13 or 11. Any other key
     * shows the server's message.
     */
    private void upGood() {
        getBaseActivity().showProgress(TAG);
        HashMap<String, Object> params = new HashMap<>();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        params.put("token", token);
        String url = "https://api.example:8989/user/shows/" + bean.getShow_id() + "/like";
        Communications.stringPostRequest(true, params, url, TAG, new RequestCallBack() {
            @Override
            public void onUnLogin() {
                getBaseActivity().dismissProgerss();
                getBaseActivity().showLoginSnackbar();
            }

            @Override
            public void onResponse(JSONObject response) {
                getBaseActivity().dismissProgerss();
                int key = JSONUtil.getInt(response, "key");
                if (key == 1) {
                    //点赞成功
                    int good_size = Integer.parseInt(bean.getLike_number()) + 1;
                    good.setText("" + good_size);
                    bean.setLike_number("" + good_size);
                } else if (key == 0) {
                    //取消成功
                    int good_size = Integer.parseInt(bean.getLike_number()) - 1;
                    good.setText("" + good_size);
                    bean.setLike_number("" + good_size);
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
        });
    }


    /**
     * Fetches share data for the given show id without a token. On key 1 it opens the share
     * dialog; on any other key it shows a retry toast. The progress dialog is dismissed after
     * either result.
     */
    private void getShareInfo(String show_id) {
        getBaseActivity().showProgress(TAG);
        HashMap<String, Object> params = new HashMap<>();
        String url = "https://api.example:8989/share_show/" + show_id;
        Communications.stringGetRequest(false, params, url, TAG, new RequestCallBack() {
            @Override
            public void onUnLogin() {

            }

            @Override
            public void onResponse(JSONObject response) {
                int key = JSONUtil.getInt(response, "key");
                if (key == 1) {
                    ShareInfoVO shareInfo = JSONUtil.fromJson(JSONUtil.getJSONObject(response, "data").toString(), ShareInfoVO.class);
                    showShareDialog(shareInfo);
                } else {
                    JSONUtil.getString(response, "message");
                    getBaseActivity().showTost("没有获取到分享信息，请稍后再试", Toast.LENGTH_SHORT);
                }
                getBaseActivity().dismissProgerss();
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                getBaseActivity().showTost("没有获取到分享信息，请稍后再试", Toast.LENGTH_SHORT);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any requests still running under TAG, so none of their callbacks reach the
        // fragment after it is gone.
        Communications.cancelRequest(TAG);
    }

    @Override
    public void onClick(View v) {
        // Defers to BaseFragment; the footer views use their own MyOnClickListener instead.
        super.onClick(v);
    }
}
