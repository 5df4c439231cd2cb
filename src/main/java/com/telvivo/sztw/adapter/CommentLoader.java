package com.telvivo.sztw.adapter;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.fragment.BaseFragment;
import com.telvivo.sztw.model.CardDetailChildItem;
import com.telvivo.sztw.model.CardDetailParentItem;
import com.telvivo.sztw.model.Comment;
import com.telvivo.sztw.model.CommentItem;
import com.telvivo.sztw.model.ReplyItem;
import com.telvivo.sztw.model.UserInfoVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.widget.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the comments of one item page by page into a {@link CommentAvailableAdapter} and posts
 * new ones.
 * <p>
 * urls: "url" is the comment list (GET, params time and pageNum, the time of the first page is
 * now and later pages send back the response's time; answer like {@link Comment}), "url_comment"
 * posts a comment (POST comment with the token; answer map.id and map.user_head).
 */
public class CommentLoader {
    private static final String TAG = "CommentLoader";

    /**
     * Request code the reply list (CommentChildListActivity) is opened with.
     */
    public static final int REQUEST_REPLY_LIST = 8;

    private final int mGroup;
    private final BaseFragment mFragment;
    private final Map<String, Object> mRequestParams;
    private final String mListUrl;
    private final String mCommentUrl;
    private final String mRequestTag;

    private CommentAvailableAdapter mAdapter;
    /**
     * Page the next request asks for.
     */
    private int mPageNum = 1;
    private long mTime;
    private int mAllPageNumber = 1;
    private boolean mLoading;

    /**
     * @param group         the comment list this loader fills; local edits name the group they are
     *                      meant for, and edits for another group are ignored
     * @param fragment      the screen; used for login checks, progress and the reply window
     * @param requestParams extra params sent with every list request
     * @param urls          "url" and "url_comment", see the class comment
     */
    public CommentLoader(int group, BaseFragment fragment, Map<String, Object> requestParams, Map<String, Object> urls) {
        mGroup = group;
        mFragment = fragment;
        mRequestParams = requestParams != null ? requestParams : new HashMap<String, Object>();
        mListUrl = (String) urls.get("url");
        mCommentUrl = (String) urls.get("url_comment");
        mRequestTag = TAG + "@" + mListUrl;
    }

    public void setCommentAvailableAdapter(CommentAvailableAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Shows the item itself as the first row; the adapter's header callbacks bind it.
     */
    public void addHeaderData(Object header) {
        mAdapter.setHeader(header);
    }

    /**
     * Loads the first page again, replacing the comments shown.
     */
    public void loadComments() {
        mPageNum = 1;
        mAllPageNumber = 1;
        requestPage();
    }

    /**
     * Loads the next page when there is one and no request is running; the adapter calls this
     * when its last row is shown.
     */
    void loadMoreComments() {
        if (!mLoading && mPageNum > 1 && mPageNum <= mAllPageNumber) {
            requestPage();
        }
    }

    private void requestPage() {
        final int pageNum = mPageNum;
        long time = pageNum == 1 ? OtherUtil.getTimeSecs() : mTime;
        HashMap<String, Object> params = new HashMap<>(mRequestParams);
        params.put("time", "" + time);
        params.put("pageNum", "" + pageNum);
        if (OtherUtil.hasLogin(mFragment.getActivity())) {
            params.put("token", OtherUtil.getToken(mFragment.getActivity()));
        }
        mLoading = true;
        Communications.stringGetRequest(false, params, mListUrl, mRequestTag, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                mLoading = false;
                LogUtil.LogE(TAG, "loadComments response---->" + JSONUtil.prettyPrintJsonString(1, response));
                int status = JSONUtil.getInt(response, "key");
                if (status == 1) {
                    Comment comment = JSONUtil.getGson().fromJson(response.toString(), Comment.class);
                    mTime = comment.getTime();
                    mAllPageNumber = comment.getAllPageNumber();
                    mPageNum = pageNum + 1;
                    List<CardDetailParentItem> items = toParentItems(comment.getList());
                    if (pageNum == 1) {
                        mAdapter.setComments(items);
                    } else {
                        mAdapter.addComments(items);
                    }
                } else {
                    // No (more) comments: stop asking for further pages.
                    mAllPageNumber = pageNum - 1;
                    if (pageNum == 1) {
                        mAdapter.setComments(new ArrayList<CardDetailParentItem>());
                    }
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                mLoading = false;
                LogUtil.LogE(TAG, "onErrorResponse---->" + errorInfo);
                OtherUtil.showToast(mFragment.getActivity(), "评论加载失败,请刷新重试");
            }

            @Override
            public void onUnLogin() {
                mLoading = false;
                LogUtil.LogE(TAG, "onUnLogin---->");
            }
        });
    }

    private static List<CardDetailParentItem> toParentItems(List<CommentItem> commentItems) {
        List<CardDetailParentItem> parentItems = new ArrayList<>();
        if (commentItems == null) {
            return parentItems;
        }
        for (CommentItem commentItem : commentItems) {
            CardDetailParentItem parentItem = new CardDetailParentItem();
            parentItem.setCard(false);
            parentItem.setHasMoreChildComment(commentItem.getIs_more() == 1);
            parentItem.setHeadUrl(commentItem.getUser_head());
            parentItem.setName(commentItem.getUsername());
            parentItem.setTime(commentItem.getCreate_time());
            parentItem.setContent(commentItem.getContent());
            parentItem.setId(commentItem.getId());
            parentItem.setUser_id(commentItem.getUser_id());
            List<ReplyItem> replyItems = commentItem.getComment_list();
            boolean hasChildComment = replyItems != null && replyItems.size() > 0;
            parentItem.setHasChildComment(hasChildComment);
            if (hasChildComment) {
                parentItem.setCardDetailChildItems(toChildItems(replyItems));
            }
            parentItems.add(parentItem);
        }
        return parentItems;
    }

    static List<CardDetailChildItem> toChildItems(List<ReplyItem> replyItems) {
        List<CardDetailChildItem> childItems = new ArrayList<>();
        for (ReplyItem replyItem : replyItems) {
            CardDetailChildItem childItem = new CardDetailChildItem();
            childItem.setReplyItem(replyItem);
            childItems.add(childItem);
        }
        return childItems;
    }

    /**
     * Opens the reply window (login required) and posts the text as a new comment, shown first
     * under the header when the server accepts it.
     */
    public void doComment() {
        if (!OtherUtil.checkLogin(mFragment)) {
            return;
        }
        OtherUtil.showReplyWindow(mFragment.getActivity(), new DialogFactory.DialogListener() {
            @Override
            public void OnInitViewListener(View contentView, final Dialog dialog) {
                final Button btn_send = (Button) contentView.findViewById(R.id.send);
                final EditText et_reply = (EditText) contentView.findViewById(R.id.reply_content);
                btn_send.setEnabled(!TextUtils.isEmpty(et_reply.getText().toString().trim()));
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
                btn_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadComment(et_reply.getText().toString());
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    private void uploadComment(final String comment) {
        if (!OtherUtil.checkLogin(mFragment)) {
            return;
        }
        mFragment.showProgress(mRequestTag);
        String token = OtherUtil.getToken(mFragment.getActivity());
        Map<String, Object> params = new HashMap<>();
        params.put("comment", comment);
        Communications.stringRequestData(true, false, token, params, mCommentUrl, Request.Method.POST, mRequestTag, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.LogE(TAG, "response---->" + JSONUtil.prettyPrintJsonString(1, response));
                mFragment.dismissProgress();
                int status = JSONUtil.getInt(response, "key");
                if (status == 1) {
                    JSONObject data = JSONUtil.getJSONObject(response, "map");
                    UserInfoVO userInfoVO = MyApplication.getUserInfo(mFragment.getActivity());
                    CardDetailParentItem parentItem = new CardDetailParentItem();
                    parentItem.setCard(false);
                    parentItem.setId(JSONUtil.getInt(data, "id"));
                    parentItem.setHeadUrl(JSONUtil.getString(data, "user_head"));
                    parentItem.setName(userInfoVO == null ? "" : userInfoVO.getUsername());
                    parentItem.setUser_id(userInfoVO == null ? -1 : userInfoVO.getId());
                    parentItem.setTime(OtherUtil.getTimeMillisecs());
                    parentItem.setContent(comment);
                    mAdapter.addComment(0, parentItem);
                }
                OtherUtil.showToast(mFragment.getActivity(), status == 1 ? "发送成功" : "发送失败");
            }

            @Override
            public void onErrorResponse(String error) {
                LogUtil.LogE(TAG, "onErrorResponse---->" + error);
                mFragment.dismissProgress();
                OtherUtil.showToast(mFragment.getActivity(), error);
            }

            @Override
            public void onUnLogin() {
                LogUtil.LogE(TAG, "onUnLogin---->");
                mFragment.dismissProgress();
                mFragment.showUnloginSnackbar();
            }
        });
    }

    /**
     * Cancels this loader's requests (list and posting).
     */
    public void cancleRequest() {
        Communications.cancelRequest(mRequestTag);
        mLoading = false;
    }

    /**
     * Removes the comment at parentPosition (index among the comments) from the list shown.
     */
    public void deleteLocaleComment(int group, int parentPosition) {
        if (group != mGroup) {
            return;
        }
        mAdapter.removeComment(parentPosition);
    }

    /**
     * Removes the replies shown under the comment at parentPosition.
     */
    public void deleteLocaleReplies(int group, int parentPosition) {
        if (group != mGroup) {
            return;
        }
        mAdapter.setReplies(parentPosition, null);
    }

    /**
     * Appends replies under the comment at parentPosition.
     */
    public void addLocalReplies(int group, int parentPosition, ArrayList<ReplyItem> replies) {
        if (group != mGroup) {
            return;
        }
        mAdapter.addReplies(parentPosition, replies);
    }
}
