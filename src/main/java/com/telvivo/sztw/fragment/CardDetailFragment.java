/*
 * Shows one forum post as the first row of a list, with its comments paged in below it, and lets
 * the user comment, like, share, report or mark the post as featured. loadData starts two
 * independent requests: initLoadData fetches the post and loadComments fetches one page of
 * comments. addComments renders only once both mCardLoaded and mComment are set, so whichever
 * response arrives last draws the comments. mPageNum, mComment, mCardLoaded and mLoadingMore are
 * shared paging state. reset() returns them to page one on refresh, on a comment error or an
 * end-of-list reply, and when the view is destroyed.
 */
package com.telvivo.sztw.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CardReportActivity;
import com.telvivo.sztw.adapter.CardDetailAdapter;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.model.CardDetail;
import com.telvivo.sztw.model.CardDetailChildItem;
import com.telvivo.sztw.model.CardDetailParentItem;
import com.telvivo.sztw.model.Comment;
import com.telvivo.sztw.model.CommentItem;
import com.telvivo.sztw.model.ImageItem;
import com.telvivo.sztw.model.ReplyItem;
import com.telvivo.sztw.model.ShareInfoVO;
import com.telvivo.sztw.model.UserInfoVO;
import com.telvivo.sztw.other.umeng.UmengSocialUtil;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.DialogFactory;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Post-detail screen that owns the list adapter and issues every network call under TAG, so
 * onDestroyView can cancel them together.
 */
public class CardDetailFragment extends BaseFragment {

    private static final String TAG = "CardDetailFragment";
    public static final String KEY_POST_ID = "post_id";
    private static final String KEY_CIRCLE_ID = "circle_id";
    /**
     * Next comment page to request. loadComments post-increments it, so after page n has been
     * requested it already holds n+1.
     */
    private int mPageNum = 1;
    private RecyclerView mRecyclerView;
    private LSwipeRefreshLayout mRefreshLayout;
    /**
     * Last successfully parsed comments response. Its time is sent as the cursor for the following
     * pages, and addComments reads its list and page count.
     */
    private Comment mComment;
    /**
     * Gate for addComments: comments are only added once the post row is in the adapter at
     * position 0.
     */
    private boolean mCardLoaded;
    /**
     * Set only by pull-up loading; it decides whether a non-success, non-zero comment reply shows
     * the no-more-comments message or an empty toast.
     */
    private boolean mLoadingMore;
    /**
     * Stays -1 only when the fragment has no arguments. With a Bundle that lacks the key,
     * Bundle.getInt yields 0 instead.
     */
    private int mPostId = -1;
    private int mCircleId = -1;
    private CardDetail mCardDetail;
    private TextView tv_share;
    private TextView tv_comment;
    private CheckBox cb_good;
    /**
     * Share data cached after the first successful share request, so later share taps open the
     * dialog without a network call.
     */
    private ShareInfoVO mshareInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPostId = bundle.getInt(KEY_POST_ID);
            mCircleId = bundle.getInt(KEY_CIRCLE_ID);
        }
    }

    /**
     * Packs both ids into the arguments Bundle, which onCreate reads back, so they survive
     * fragment re-creation.
     */
    public static CardDetailFragment newInstance(int circleId,int postId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POST_ID, postId);
        bundle.putInt(KEY_CIRCLE_ID, circleId);
        CardDetailFragment fragment = new CardDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is passed to the base class in place of the original container
        // argument.
        container = (ViewGroup) inflater.inflate(R.layout.fragment_card_detail, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The loading indicator is made visible before the base class continues its own
        // activity-created handling.
        visibleLoading();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView(View contentView) {
        mRefreshLayout = (LSwipeRefreshLayout) contentView.findViewById(R.id.swipe);
        // Pull-down refresh restarts from page one and reloads the post. Pull-up fetches the next
        // comment page only.
        mRefreshLayout.setSwipeRefreshListener(new LSwipeRefreshLayout.SwipeRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.LogE(TAG, "onRefresh******************");
                refreshData();
            }

            @Override
            public void onLoadMore() {
                LogUtil.LogE(TAG, "onLoadMore******************");
                // Forces the addComments gate open for a load-more, since the post row is already
                // on screen when the list can be pulled up.
                mCardLoaded = true;
                mLoadingMore = true;
                loadComments();
            }
        });
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        // The adapter starts empty. Position 0 is later filled by the post row and the following
        // positions by comments.
        CardDetailAdapter adapter = new CardDetailAdapter(this, new ArrayList<>());
        adapter.setExpandable(false);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(adapter.getItemDecoration());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        tv_share = (TextView) contentView.findViewById(R.id.share);
        tv_share.setOnClickListener(this);
        tv_comment = (TextView) contentView.findViewById(R.id.comment);
        tv_comment.setOnClickListener(this);
        cb_good = (CheckBox) contentView.findViewById(R.id.good);
        // Returning true consumes every touch, so the CheckBox never toggles itself. Its checked
        // state is set only from the like request's response, triggered on ACTION_UP.
        cb_good.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        changeGoodStatus();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Full reload: the paging state is cleared first, so loadComments requests page 1 with the
     * current time.
     */
    private void refreshData() {
        reset();
        loadData();
    }

    /**
     * Puts the paging state back to its initial values. Leaving mComment non-null would make the
     * next page-one request's rendering keep stale data around.
     */
    private void reset() {
        mLoadingMore = false;
        mCardLoaded = false;
        mPageNum = 1;
        mComment = null;
    }

    private void clearAllData() {
        CardDetailAdapter adapter = (CardDetailAdapter) mRecyclerView.getAdapter();
        adapter.removeAllData();
    }


    /**
     * Requests one comment page. On success the page is stored in mComment and handed to
     * addComments. A key of 0 undoes the page increment so the same page is retried. Any other
     * key, or a network error, resets paging to page one.
     */
    private void loadComments() {
        long time;
        // Captures the page to request, then advances the counter. For example, with mPageNum at 1
        // this requests page 1 and leaves mPageNum at 2.
        final int pageNum = mPageNum++;
        // The first page is anchored at the current time in seconds. Later pages reuse the time
        // returned with the previous page, so the listing stays consistent while new comments
        // arrive.
        if (pageNum == 1 || mComment == null) {
            time = OtherUtil.getTimeSecs();
        } else {
            time = mComment.getTime();
        }
        LogUtil.LogE(TAG, "time------------>" + time);
        String url = String.format("https://api.forum.example:8989/post/%1$d/evaluateList", mPostId);
        Communications.stringRequestGet(false, false, null, url, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                // pageNum is the captured request page, which can differ from mPageNum if another
                // load started meanwhile.
                LogUtil.LogE(TAG, "pageNum---------------->" + pageNum);
                LogUtil.LogE(TAG, "loadComments response---->" + JSONUtil.prettyPrintJsonString(1, response));
                int status = JSONUtil.getInt(response, "key");
                if (status == 1) {
                    mComment = JSONUtil.getGson().fromJson(response.toString(), Comment.class);
                    addComments();
                } else {
                    // Key 0 means the load failed. Other non-success keys are treated as the end
                    // of the list, with a message only when the user was loading more.
                    String message = status == 0 ? "评论加载失败，请重试" : (mLoadingMore ? "没有更多评论了" : "");
                    OtherUtil.showToast(getActivity(), message);
                    if (status == 0) {
                        // Rolls back the increment from the request so the next pull-up retries
                        // the same page.
                        mPageNum = mPageNum - 1;
                    } else {
                        reset();
                    }
                }
                // Ends the pull-up indicator for every response outcome.
                mRefreshLayout.setLoading(false);
            }

            @Override
            public void onErrorResponse(String error) {
                LogUtil.LogE(TAG, "onErrorResponse---->" + error);
                OtherUtil.showToast(getActivity(), "评论加载失败,请刷新重试");
                // After a network error, paging restarts from page one and mCardLoaded is cleared
                // until the post loads again or a pull-up sets it.
                reset();
                mRefreshLayout.setLoading(false);
            }

            @Override
            public void onUnLogin() {
                LogUtil.LogE(TAG, "onUnLogin---->");
            }
        }, "time", "" + time, "pageNum", "" + pageNum);
    }

    /**
     * Turns mComment into comment rows and appends them, then switches pull-up loading on or off.
     * It does nothing until both the post row is loaded and a comment page is present.
     */
    private void addComments() {
        if (mComment != null && mCardLoaded) {
            List<CommentItem> commentItems = mComment.getList();
            if (commentItems == null || commentItems.size() == 0) {
                return;
            }
            CardDetailAdapter adapter = (CardDetailAdapter) mRecyclerView.getAdapter();
            // mPageNum equal to 2 means page 1 was just loaded, as on a refresh. Every row after
            // the post row at position 0 is removed first, so old comments are not duplicated.
            if (mPageNum == 2 && adapter.getCount() - 1 > 0) {
                adapter.removeData(1, adapter.getCount() - 1);
            }
            List<CardDetailParentItem> cardDetailParentItems = new ArrayList<>();
            int itemSize;
            if (commentItems != null && (itemSize = commentItems.size()) > 0) {
                //评论的总数
                for (int i = 0; i < itemSize; i++) {
                    CommentItem commentItem = commentItems.get(i);
                    CardDetailParentItem parentItem = new CardDetailParentItem();
                    parentItem.setCard(false);
                    // An is_more value of 1 flags that the comment has more replies than the ones
                    // included here.
                    parentItem.setHasMoreChildComment(commentItem.getIs_more()==1);
                    parentItem.setHeadUrl(commentItem.getUser_head());
                    parentItem.setName(commentItem.getUsername());
                    parentItem.setTime(commentItem.getCreate_time());
                    parentItem.setContent(commentItem.getContent());
                    parentItem.setId(commentItem.getId());
                    parentItem.setUser_id(commentItem.getUser_id());
                    LogUtil.LogE(TAG,"name="+commentItem.getUsername()+",userId="+commentItem.getUser_id());
                    List<ReplyItem> replyItems = commentItem.getComment_list();
                    // Each reply becomes a child row under its comment. A null or empty reply list
                    // marks the comment as having no children.
                    boolean hasChildComment = replyItems != null && replyItems.size() > 0;
                    parentItem.setHasChildComment(hasChildComment);
                    if (hasChildComment) {
                        List<CardDetailChildItem> cardDetailChildItems = new ArrayList<>();
                        int replySize = replyItems.size();
                        for (int j = 0; j < replySize; j++) {
                            ReplyItem replyItem = replyItems.get(j);
                            LogUtil.LogE(TAG,"replyItem--->"+replyItem.toString());
                            CardDetailChildItem childItem = new CardDetailChildItem();
                            childItem.setReplyItem(replyItem);
                            cardDetailChildItems.add(childItem);
                        }
                        parentItem.setCardDetailChildItems(cardDetailChildItems);
                    }
                    cardDetailParentItems.add(parentItem);
                }
            }
            adapter.addAllData(cardDetailParentItems);
            LogUtil.LogE(TAG, "pageNum---->" + mPageNum + ",AllPageNumber=" + mComment.getAllPageNumber());
            if (mRefreshLayout != null && mComment != null) {
                int pageNums = mComment.getAllPageNumber();
                // Pull-up is disabled once the next page number passes the total. For example,
                // with getAllPageNumber 3, after page 3 mPageNum is 4, so only pull-down stays
                // enabled.
                if (mPageNum > pageNums) {
                    LogUtil.LogE(TAG, "stop load more");
                    mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
                } else {
                    mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
                }
            }
        }
    }

    /**
     * Fires both requests at once. Their completion order does not matter because addComments
     * waits for both.
     */
    @Override
    protected void loadData() {
        //卡片详情
        initLoadData();
        //评论数据
        loadComments();
    }

    /**
     * Fetches the post itself and rebuilds the list with it as the only row, then fills the bottom
     * bar counters and renders any comments that arrived first.
     */
    private void initLoadData() {
        String url = "https://api.forum.example:8989/circles/posts/" + mPostId;
        String token = OtherUtil.getToken(getActivity());
        boolean hasToken = OtherUtil.hasLogin(getActivity());
        // The token is attached only when the user is logged in, so guests can still view the
        // post.
        Communications.stringRequestGet(hasToken, false, hasToken ? token : null, url, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LogUtil.LogE(TAG, "response---->" + response.toString(2));
                    int status = JSONUtil.getInt(response, "key");
                    if (status == 1) {
                        // The post object is read from the map field of the response. If it is
                        // absent, the list is left as it was but the loading view is still hidden.
                        JSONObject jsonObject = JSONUtil.getJSONObject(response, "map");
                        if (jsonObject != null) {
                            String data = jsonObject.toString();
                            mCardDetail = JSONUtil
                                    .getGson().fromJson(data, CardDetail.class);
                            LogUtil.LogE(TAG, "cardDetail----------------->" + mCardDetail.toString());
                            // Marked as the card row so the adapter can tell it from comment rows
                            // built in addComments.
                            CardDetailParentItem cardDetailParentItem = new CardDetailParentItem();
                            cardDetailParentItem.setCard(true);
                            cardDetailParentItem.setUser_id(mCardDetail.getUser_id());
                            cardDetailParentItem.setHeadUrl(mCardDetail.getUser_head());
                            cardDetailParentItem.setName(mCardDetail.getUsername());
                            cardDetailParentItem.setTime(mCardDetail.getCreate_time());
                            cardDetailParentItem.setTitle(mCardDetail.getTitle());
                            cardDetailParentItem.setContent(mCardDetail.getContent());
                            LogUtil.LogE(TAG,"name1="+mCardDetail.getUsername()+",userId1="+mCardDetail.getCiecle_user_id());
                            List<ImageItem> imageItems = mCardDetail.getImgList();
                            // Images become child rows of the post row. The post id is set on the
                            // row only when images exist.
                            if (imageItems != null && imageItems.size() > 0) {
                                int itemSize = imageItems.size();
                                List<CardDetailChildItem> childItems = new ArrayList<>();
                                for (int i = 0; i < itemSize; i++) {
                                    ImageItem imageItem = imageItems.get(i);
                                    CardDetailChildItem childItem = new CardDetailChildItem();
                                    childItem.setImageItem(imageItem);
                                    childItems.add(childItem);
                                }
                                cardDetailParentItem.setCardDetailChildItems(childItems);
                                cardDetailParentItem.setPostId(mPostId);
                            }
                            // Clears the whole adapter before adding the post, so on a refresh the
                            // post ends up alone at position 0 and comments follow it.
                            clearAllData();
                            CardDetailAdapter adapter = (CardDetailAdapter) mRecyclerView.getAdapter();
                            adapter.addParentLast(cardDetailParentItem);
                            tv_comment.setText("" + mCardDetail.getComment_number());
                            cb_good.setChecked(mCardDetail.getLike_status() == 1);
                            // The like count is shown as the CheckBox text. changeGoodStatus later
                            // parses this text as an integer to adjust it.
                            cb_good.setText("" + mCardDetail.getLike_number());
                            mCardLoaded = true;
                            // Renders comments if the comments request finished before this one.
                            // Otherwise loadComments renders them on arrival.
                            addComments();
                            mRefreshLayout.setRefreshing(false);
                        }
                        inVisibleLoading();
                    } else {
                        // A non-success key shows the empty state, not the network-error state
                        // used in onErrorResponse.
                        visibleNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                LogUtil.LogE(TAG, "onErrorResponse---->" + error);
                visibleNoNetWork();
            }

            @Override
            public void onUnLogin() {
                LogUtil.LogE(TAG, "onUnLogin---->");
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.more, menu);
    }

    /**
     * Share needs a stored token, otherwise the login snackbar is shown. The comment button opens
     * the reply dialog, which does its own login check.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.share:
                if (Utils.isEmpty(PreferencesUtils.getString(getActivity().getApplicationContext(), PreferencesUtils.KEY_TOKEN))) {
                    getBaseActivity().showLoginSnackbar();
                } else {
                    getShareInfo();
                }
                break;
            case R.id.comment:
                showReplyWindow();
                break;
        }
    }

    /**
     * Opens the reply dialog for a logged-in user. The send button is enabled only while the
     * trimmed text is non-empty, and pressing it submits the untrimmed text and closes the dialog
     * without waiting for the result.
     */
    private void showReplyWindow() {
        if (OtherUtil.checkLogin(this)) {
            OtherUtil.showReplyWindow(getActivity(), new DialogFactory.DialogListener() {

                @Override
                public void OnInitViewListener(View contentView, Dialog dialog) {
                    final Button btn_send = (Button) contentView.findViewById(R.id.send);
                    btn_send.setEnabled(false);
                    final EditText et_reply = (EditText) contentView.findViewById(R.id.reply_content);
                    et_reply.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            btn_send.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    btn_send.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String reply = et_reply.getText().toString();
                            uploadData(reply, mPostId);
                            dialog.dismiss();
                        }
                    });

                }
            });
        }
    }

    /**
     * Posts a new comment. On success it inserts the comment at position 1, directly below the
     * post row, using the head image and id from the response and the locally stored user name.
     */
    private void uploadData(final String reply, int postId) {
        if (OtherUtil.checkLogin(this)) {
            showProgress(TAG);
            String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("comment", reply);
            String url = String.format("https://api.forum.example:8989/user/posts/%1$d/comments", postId);
            Communications.stringRequestData(true, false, token, dataMap, url, Request.Method.POST, TAG, new RequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.LogE(TAG, "response---->" + JSONUtil.prettyPrintJsonString(1, response));
                    int status = JSONUtil.getInt(response, "key");
                    if (status == 1) {
                        JSONObject data = JSONUtil.getJSONObject(response, "map");
                        String user_head = JSONUtil.getString(data, "user_head");
                        CardDetailParentItem parentItem = new CardDetailParentItem();
                        parentItem.setHeadUrl(user_head);
                        UserInfoVO userInfoVO = MyApplication.getUserInfo(getActivity());
                        int id = JSONUtil.getInt(data, "id");
                        parentItem.setId(id);
                        // Falls back to the literal name "error" when no local user info is
                        // available.
                        parentItem.setName(userInfoVO == null ? "error" : userInfoVO.getUsername());
                        parentItem.setTime(OtherUtil.getTimeMillisecs());
                        parentItem.setContent(reply);
                        CardDetailAdapter adapter = (CardDetailAdapter) mRecyclerView.getAdapter();
                        // Position 1 keeps the new comment above all fetched comments but below
                        // the post at position 0.
                        adapter.addParent(1, parentItem);
                    }
                    OtherUtil.showToast(getActivity(), status == 1 ? "发送成功" : "发送失败");
                    dismissProgress();
                }

                @Override
                public void onErrorResponse(String error) {
                    LogUtil.LogE(TAG, "onErrorResponse---->" + error);
                    dismissProgress();
                }

                @Override
                public void onUnLogin() {
                    LogUtil.LogE(TAG, "onUnLogin---->");
                    dismissProgress();
                    showUnloginSnackbar();
                }
            });
        }
    }

    /**
     * 点赞或取消点赞
     */
    private void changeGoodStatus() {
        // Sends a like toggle with an empty body. The server's key decides the result: 1 means now
        // liked, 2 means unliked, and any other value leaves the count unchanged but still
        // unchecks the box.
        if (OtherUtil.checkLogin(this)) {
            showProgress(TAG);
            String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
            String url = String.format("https://api.forum.example:8989/user/posts/%1$d/like", mPostId);
            Communications.stringRequestData(true, false, token, new HashMap(), url, Request.Method.POST, TAG, new RequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.LogE(TAG, "response---->" + JSONUtil.prettyPrintJsonString(1, response));
                    int status = JSONUtil.getInt(response, "key");
                    if (status == 1) {
                        getBaseActivity().showTost("点赞成功", Toast.LENGTH_SHORT);
                    } else {
                        getBaseActivity().showTost("取消点赞", Toast.LENGTH_SHORT);
                    }
                    cb_good.setChecked(status == 1);
                    // Derives the new count from the displayed text. For example, with text 5 and
                    // key 2 it shows 4, and with key 1 it shows 6.
                    int good = Integer.valueOf(cb_good.getText().toString());
                    String count = status == 1 ? (good+1) + "" :(status == 2 ? (good - 1) + "" : good+"");
                    cb_good.setText(count);
                    dismissProgress();
                }

                @Override
                public void onErrorResponse(String error) {
                    LogUtil.LogE(TAG, "onErrorResponse---->" + error);
                    OtherUtil.showToast(getActivity(), error);
                    dismissProgress();
                }

                @Override
                public void onUnLogin() {
                    LogUtil.LogE(TAG, "onUnLogin---->");
                    dismissProgress();
                    showUnloginSnackbar();
                }
            });
        }
    }

    /**
     * Returns early while the post is not loaded or no token is stored. Otherwise the more-menu
     * item opens a bottom dialog with report, cancel and, for the circle owner only, a featured
     * toggle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mCardDetail == null) {
            return super.onOptionsItemSelected(item);
        }
        if (Utils.isEmpty(PreferencesUtils.getString(getActivity().getApplicationContext(), PreferencesUtils.KEY_TOKEN))) {
            getBaseActivity().showLoginSnackbar();
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.action_showMenu) {
            DialogFactory.showDialog(getActivity(), R.layout.pop_post_more, R.style.CustomDialog, R.style.popwin_anim_style, Gravity.BOTTOM, 1.f, 0.f, new DialogFactory.DialogListener() {
                @Override
                public void OnInitViewListener(View contentView, Dialog dialog) {
                    UserInfoVO infoVO = MyApplication.getUserInfo(getActivity());
                    boolean isMaster = false;
                    if (infoVO != null) {
                        // The featured option appears only when the logged-in user's id equals the
                        // circle owner id carried in the post detail.
                        isMaster = MyApplication.getUserInfo(getActivity()).getId() == mCardDetail.getCiecle_user_id();
                    }
                    TextView tv_operation_card = (TextView) contentView.findViewById(R.id.tv_operation_card);
                    tv_operation_card.setVisibility(isMaster ? View.VISIBLE : View.GONE);
                    if (isMaster) {
                        // A post status of 1 means featured. The captured value sets the option
                        // label when the dialog opens.
                        final boolean isEssence = mCardDetail.getStatus() == 1;
                        final String token = OtherUtil.getToken(getActivity());
                        tv_operation_card.setText(isEssence ? "取消设为精华帖" : "设为精华贴");
                        tv_operation_card.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, Object> dataMap = new HashMap<String, Object>();
                                dataMap.put("post_id", "" + mPostId);
                                Communications.stringRequestData(true, false, token, dataMap, "https://api.forum.example:8989/user/circles/good", Request.Method.POST,
                                        TAG, new RequestCallBack() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                LogUtil.LogE(TAG, "response---->" + JSONUtil.prettyPrintJsonString(1, response));
                                                int status = JSONUtil.getInt(response, "key");
                                                boolean curIsEssence = status == 1;
                                                boolean hasChange = isEssence != curIsEssence;
                                                mCardDetail
                                                        .setStatus(status == 1 || status == 2 ? status : mCardDetail.getStatus());
                                                OtherUtil.showToast(getActivity(), status == 1 ? "设置成功" : (status == 2 ? "取消成功" : "操作失败,请重试"));
                                            }

                                            @Override
                                            public void onErrorResponse(String error) {
                                                LogUtil.LogE(TAG, "onErrorResponse---->" + error);
                                                OtherUtil.showToast(getActivity(), "操作失败");
                                            }

                                            @Override
                                            public void onUnLogin() {
                                                LogUtil.LogE(TAG, "onUnLogin---->");
                                            }
                                        });
                                // The dialog closes as soon as the request is sent, before its
                                // response arrives.
                                dialog.dismiss();
                            }
                        });
                    }
                    contentView.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    contentView.findViewById(R.id.tv_report).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), CardReportActivity.class);
                            // The report screen receives the post id under the same key this
                            // fragment uses for its arguments.
                            intent.putExtra(KEY_POST_ID, mPostId);
                            getActivity().startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
        // Every path returns the base class result, whether or not the dialog was shown.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the share dialog from the cached share info, or requests it once and caches the
     * response's data object. It does nothing when no post id was given.
     */
    private void getShareInfo() {
        if (mPostId == -1) {
            return;
        }
        if (mshareInfo != null) {
            showShareDialog(mshareInfo);
        } else {
            getBaseActivity().showProgress(TAG);
            HashMap<String, Object> dataMap = new HashMap<>();
            // The token goes in the request body here, not in the header argument as with the
            // other requests.
            dataMap.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
            dataMap.put("device_type", "2");
            String url = "https://api.forum.example:8989/user/posts/" + mPostId + "/share";
            Communications.stringRequestData(false, false, null, dataMap, url, Request.Method.POST, TAG, new RequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    // The progress indicator is dismissed first on every callback path.
                    getBaseActivity().dismissProgerss();
                    int status = JSONUtil.getInt(response, "key");
                    if (status == 1) {
                        mshareInfo = JSONUtil.fromJson(JSONUtil.getJSONObject(response, "data").toString(), ShareInfoVO.class);
                        showShareDialog(mshareInfo);
                    } else {
                        JSONUtil.getString(response, "message");
                        getBaseActivity().showTost("沒有获取到分享信息，请稍后再试", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onErrorResponse(String error) {
                    getBaseActivity().dismissProgerss();
                    OtherUtil.showToast(getActivity(), error);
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
     * Bottom dialog in which each of the five buttons shares the same title, content and link to a
     * different Umeng platform, then closes the dialog. The share callbacks are left empty, so
     * share outcomes are not reported.
     */
    private void showShareDialog(final ShareInfoVO shareInfo) {
        DialogFactory.showDialog(getActivity(), R.layout.pop_share, R.style.CustomDialog, R.style.popwin_anim_style, Gravity.BOTTOM, 1.f, 0.f, new DialogFactory.DialogListener() {
            @Override
            public void OnInitViewListener(View contentView, Dialog dialog) {
                contentView.findViewById(R.id.qq).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.QQ, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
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
                        dialog.dismiss();
                    }
                });
                contentView.findViewById(R.id.sina).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.SINA, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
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
                        dialog.dismiss();
                    }
                });
                contentView.findViewById(R.id.weixin).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.WEIXIN, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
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
                        dialog.dismiss();
                    }
                });
                contentView.findViewById(R.id.weixin_q).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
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
                        dialog.dismiss();
                    }
                });
                contentView.findViewById(R.id.qzone).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.QZONE, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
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
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Cancels all requests tagged TAG and the adapter's own requests, so no callback touches the
     * destroyed views. It then resets paging so a recreated view starts from page one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Communications.cancelRequest(TAG);
        CardDetailAdapter adapter = (CardDetailAdapter) mRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.cancelRequest();
        }
        reset();
    }
}
