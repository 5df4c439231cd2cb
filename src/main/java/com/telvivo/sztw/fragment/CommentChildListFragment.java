/*
 * Shows one parent comment followed by its paged replies in a pull-to-refresh list, and lets a
 * logged-in user reply either to the parent or to a single reply. The parent arrives through the
 * arguments bundle that newInstance fills and onCreate reads. loadData requests the page held in
 * mPageNum and advances it; on success it either rebuilds the list with the parent row first or
 * appends rows, depending on refreshData. The adapter maps position 0 to the parent row, the
 * position equal to the reply count to a last-reply row with a load-more link, and every other
 * position to a plain reply row. uploadCommentData posts a reply and adds it locally only once all
 * pages are loaded; mPageNum, refreshData, mAllReplyItems and mCommentSecond are shared by the
 * loading, binding and posting paths.
 */
package com.telvivo.sztw.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.model.CardDetailParentItem;
import com.telvivo.sztw.model.CommentItem2;
import com.telvivo.sztw.model.CommentSecond;
import com.telvivo.sztw.model.ReplyItem;
import com.telvivo.sztw.model.UserInfoVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.DialogFactory;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 帖子评论列表F
 */
public class CommentChildListFragment extends BaseFragment {

    /**
     * Used both as the log tag and as the request and progress tag, so onDestroyView can cancel
     * this fragment's requests by it.
     */
    private static final String TAG = "CommentChildListFragment";

    /**
     * Bundle key under which newInstance stores the parent comment and onCreate reads it back.
     */
    private static final String KEY_COMMENT_PARENT = "comment_parent";

    private LSwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * Sentinel ids: uploadCommentData leaves out comment_id or to_user_id when the matching
     * argument equals one of these.
     */
    private static final int NO_FROM_ID = -1;
    private static final int NO_USER_ID = -1;

    /**
     * True means the next successful response replaces the whole list and re-adds the parent row;
     * false means the new replies are appended. onLoadMore and loadMoreComments clear it, and
     * reset sets it again.
     */
    private boolean refreshData = true;
    //当前要加载的页码
    private int mPageNum = 1;
    //回复列表
    private CommentSecond mCommentSecond;
    //当前页面所有的回复列表
    private List<ReplyItem> mAllReplyItems = new ArrayList<>();
    //上个页面传递过来的  父评论
    private CardDetailParentItem mCommentParent;

    /**
     * Reads the parent comment from the arguments; without arguments mCommentParent stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mCommentParent = (CardDetailParentItem) args.getSerializable(KEY_COMMENT_PARENT);
        }
    }

    /**
     * Stores the parent comment as a Serializable in the arguments, which Android keeps when it
     * recreates the fragment.
     */
    public static CommentChildListFragment newInstance(CardDetailParentItem commentParent) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_COMMENT_PARENT, commentParent);
        CommentChildListFragment fragment = new CommentChildListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated swipe-refresh layout is passed to the base class as the container for its
        // own view setup.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The loading state is shown before the base class continues its setup.
        visibleLoading();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        //初始化加载更多
        mRefreshLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        // Only pulling from the top is enabled, so a pull triggers onRefresh, which restarts at
        // page 1; further pages come through the load-more link on the last reply row.
        mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        mRefreshLayout.setSwipeRefreshListener(new LSwipeRefreshLayout.SwipeRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.LogE(TAG, "onRefresh******************");
                refreshData();
            }

            @Override
            public void onLoadMore() {
                LogUtil.LogE(TAG, "onLoadMore******************");
                // Clearing the flag makes the response append to the list instead of replacing it.
                refreshData = false;
                CommentChildListFragment.this.loadData();
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        BaseAdapter adapter = new BaseAdapter(getActivity()) {

            // The three values only need to differ; getItemViewType returns them and getViewHolder
            // switches on them.
            private static final int TYPE_COMMENT_PARENT = 16, TYPE_COMMENT_CHILD = 32,
                    TYPE_COMMENT_CHILD_LAST = 48;

            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {

                BaseViewHolder viewHolder = null;
                if (viewType == TYPE_COMMENT_PARENT) {
                    viewHolder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_card_detail_comment_parent, parent, false), new BaseViewHolder.Callbacks2() {
                        @Override
                        public void bind(BaseViewHolder holder, Object data) {
                            // Rows whose data is not a CommentItem2 are left unbound.
                            if (data == null || !(data instanceof CommentItem2))
                                return;

                            CommentItem2 item2 = (CommentItem2) data;
                            CardDetailParentItem parentItem = item2.getParentItem();
                            holder.setNetImage(R.id.iv_head_portrait, parentItem.getHeadUrl(), 1);
                            holder.setText(R.id.tv_nickname, parentItem.getName());
                            holder.setText(R.id.tv_date, Utils.getReleaseTime(new Date(parentItem.getTime())));
                            holder.setText(R.id.tv_comment_parent, parentItem.getContent());
                            // The divider is hidden on the parent row in this list.
                            holder.getView(R.id.divider).setVisibility(View.GONE);
                        }

                        @Override
                        public void onItemClick(BaseViewHolder holder, View view, int position) {
                            // The reply dialog opens only for the comment button and only when
                            // OtherUtil.checkLogin returns true.
                            if (view.getId() == R.id.ib_comment && OtherUtil.checkLogin(CommentChildListFragment.this)) {
                                OtherUtil.showReplyWindow(getActivity(), new DialogFactory.DialogListener() {
                                    @Override
                                    public void OnInitViewListener(View dialogView, final Dialog dialog) {
                                        final Button btn_send = (Button) dialogView.findViewById(R.id.send);
                                        // Send starts disabled, and the watcher re-enables it on
                                        // each change only while the field is non-empty.
                                        btn_send.setEnabled(false);
                                        final EditText et_reply = (EditText) dialogView.findViewById(R.id.reply_content);
                                        et_reply.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                btn_send.setEnabled(!TextUtils.isEmpty(s));
                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                            }
                                        });
                                        btn_send.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                UserInfoVO userInfoVO = MyApplication.getUserInfo(getActivity());

                                                String reply = et_reply.getText().toString();
                                                // A reply to the parent has no target name, and both
                                                // fromId and toUserId hold sentinels, so the request
                                                // carries only the text and the parent id as
                                                // evaluate_id. Without user info the local name
                                                // falls back to "error".
                                                String fromName = userInfoVO != null ? userInfoVO.getUsername() : "error";
                                                String toName = null;
                                                int fromId = NO_FROM_ID;
                                                int toId = mCommentParent != null ? mCommentParent.getId() : NO_FROM_ID;
                                                int toUserId = NO_USER_ID;
                                                int myId = userInfoVO != null ? userInfoVO.getId() : NO_USER_ID;
                                                uploadCommentData(reply, fromName, toName, fromId, toId, toUserId, myId);
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                    // Registers the comment button so its clicks reach onItemClick above.
                    viewHolder.setItemChildViewClickListener(R.id.ib_comment);
                } else if (viewType == TYPE_COMMENT_CHILD || viewType == TYPE_COMMENT_CHILD_LAST) {
                    // Both reply types share one callback; only the last row uses the layout that
                    // holds the load-more link.
                    final boolean isLastItem = viewType == TYPE_COMMENT_CHILD_LAST;
                    viewHolder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(!isLastItem ? R.layout.item_card_detail_comment_child : R.layout.item_card_detail_comment_child_last, parent, false), new BaseViewHolder.Callbacks2() {
                        @Override
                        public void bind(BaseViewHolder holder, Object data) {
                            if (data == null || !(data instanceof CommentItem2))
                                return;

                            CommentItem2 item2 = (CommentItem2) data;
                            ReplyItem replyItem = item2.getReplyItem();
                            String replyForm = getString(R.string.form_reply), replyForm2 = getString(R.string.form_reply2);
                            // toUserName and commentTo both come from getTo_name.
                            String toUserName = replyItem.getTo_name(), commentFrom = replyItem.getUsername(), commentTo = replyItem.getTo_name(), comment = replyItem.getComment();

                            // With a target name, form_reply is filled with author, target and
                            // text; without one (such as a locally added reply to the parent,
                            // whose toName is null), form_reply2 gets only author and text.
                            String content = toUserName != null ? String.format(replyForm, commentFrom, commentTo, comment) : String.format(replyForm2, commentFrom, comment);
                            holder.setText(R.id.tv_comment_child, content);

                            if (isLastItem) {
                                TextView tv_load_more = holder.getView(R.id.tv_load_more);
                                // mPageNum is one past the last loaded page. After loading page 1
                                // of 3 it is 2, and 2 - 1 < 3 shows the link; after page 3 it is
                                // 4, and 3 < 3 hides it.
                                boolean hasMore = (mPageNum - 1) < mCommentSecond.getAllPageNumber();
                                tv_load_more.setVisibility(hasMore ? View.VISIBLE : View.GONE);
                            }
                        }

                        @Override
                        public void onItemClick(BaseViewHolder holder, View view, int position) {
                            // The load-more link fetches the next page; any other click on a reply
                            // row opens a dialog that answers that reply.
                            if (view.getId() == R.id.tv_load_more) {
                                loadMoreComments();
                            } else if (OtherUtil.checkLogin(CommentChildListFragment.this)) {
                                List<CommentItem2> item2s = getData();
                                // Adapter data includes the parent row at index 0, so position
                                // indexes the clicked row directly.
                                ReplyItem replyItem = item2s != null ? item2s.get(position).getReplyItem() : null;

                                OtherUtil.showReplyWindow(getActivity(), new DialogFactory.DialogListener() {
                                    @Override
                                    public void OnInitViewListener(View dialogView, final Dialog dialog) {
                                        final Button btn_send = (Button) dialogView.findViewById(R.id.send);
                                        btn_send.setEnabled(false);
                                        final EditText et_reply = (EditText) dialogView.findViewById(R.id.reply_content);
                                        et_reply.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                btn_send.setEnabled(!TextUtils.isEmpty(s));
                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                            }
                                        });
                                        btn_send.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                UserInfoVO userInfoVO = MyApplication.getUserInfo(getActivity());

                                                String reply = et_reply.getText().toString();
                                                String fromName = userInfoVO != null ? userInfoVO.getUsername() : "error";
                                                // A reply to a reply sends that reply's id as
                                                // comment_id and its author's user id as to_user_id,
                                                // and keeps the author's name for local display.
                                                String toName = replyItem != null ? replyItem.getUsername() : "";
                                                int fromId = replyItem != null ? replyItem.getId() : NO_FROM_ID;
                                                int toId = mCommentParent != null ? mCommentParent.getId() : NO_FROM_ID;
                                                int myId = userInfoVO != null ? userInfoVO.getId() : NO_FROM_ID;
                                                int toUserId = replyItem != null ? replyItem.getUser_id() : NO_USER_ID;
                                                uploadCommentData(reply, fromName, toName, fromId, toId, toUserId, myId);
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });

                    if (isLastItem) {
                        // Only the last reply row listens for load-more clicks.
                        viewHolder.setItemChildViewClickListener(R.id.tv_load_more);
                    }

                }

                return viewHolder;
            }

            @Override
            public int getItemViewType(int position) {
                // Rows are the parent plus one per reply. With 3 replies there are 4 rows: 0 is
                // the parent, 1 and 2 are plain, and 3 (equal to the count) is the last reply.
                // With no replies, position 0 matches the parent check first, so no last row
                // exists.
                int childCommentCount = mAllReplyItems.size();
                return position == 0 ? TYPE_COMMENT_PARENT : position == childCommentCount ? TYPE_COMMENT_CHILD_LAST : TYPE_COMMENT_CHILD;
            }

        };

        // Attaches the adapter built above with a vertical linear layout.
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Restarts from page 1 in replace mode.
     */
    private void refreshData() {
        reset();
        loadData();
    }

    /**
     * Returns paging to its start: page 1, with the next response replacing the list.
     */
    private void reset() {
        refreshData = true;
        mPageNum = 1;
    }

    @Override
    protected void loadData() {

        // Post-increment: the request asks for the current page while the counter moves on at
        // once, so mPageNum stays one past the last requested page.
        int pageNum = mPageNum++;
        String url = String.format("https://app.example:8989/post/%1$d/replyList", mCommentParent.getId());
        Communications.stringRequestGet(false, false, null, url, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.LogE(TAG, "response---------->" + JSONUtil.prettyPrintJsonString(1, response));
                // Status 1 is success; 0 and any other value take the failure branch, which tells
                // them apart below.
                int statusCode = JSONUtil.getInt(response, "key");
                if (statusCode == 1) {
                    BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
                    // The whole response is kept because the reply rows read its total page count
                    // and uploadCommentData reads that count and getCommentChildCount.
                    mCommentSecond = JSONUtil.getGson().fromJson(response.toString(), CommentSecond.class);
                    List<CommentItem2> commentItem2s = new ArrayList<>();
                    //若是刷新，则清空所有之前的总评论列表
                    if (refreshData) {
                        // On a refresh the adapter and the reply list are cleared and the parent
                        // row goes in first.
                        adapter.removeAllData();
                        mAllReplyItems.clear();
                        CommentItem2 parent = new CommentItem2();
                        parent.setParentItem(mCommentParent);
                        commentItem2s.add(parent);
                    }

                    //新加载的回复评论列表
                    List<ReplyItem> replyItems = mCommentSecond.getList();

                    //将本页加载的回复评论列表，加入总评论列表
                    if (replyItems != null) {
                        // The reply count drives getItemViewType, so it is updated before addData
                        // adds the rows.
                        mAllReplyItems.addAll(replyItems);
                    }

                    // A missing list counts as empty; a refresh then shows only the parent row.
                    int size = replyItems != null ? replyItems.size() : 0;
                    for (int i = 0; i < size; i++) {
                        ReplyItem replyItem = replyItems.get(i);

                        CommentItem2 commentItem2 = new CommentItem2();
                        commentItem2.setReplyItem(replyItem);

                        commentItem2s.add(commentItem2);
                    }

                    adapter.addData(BaseAdapter.AddType.LASE, commentItem2s);
                    inVisibleLoading();
                } else {
                    // The no-data view appears only if nothing is on screen yet.
                    if (mRecyclerView.getAdapter().getItemCount() == 0)
                        visibleNoData();
                    OtherUtil.showToast(getActivity(), statusCode == 0 ? "回复加载失败，请重试" : "没有更多回复了");
                    // Status 0 undoes the increment so the same page is asked for again; any other
                    // status resets, so the next load starts at page 1 and replaces the list.
                    if (statusCode == 0) {
                        //若是请求失败，则说明页码没有增加，下次还是请求这一页，所以需要减少页码
                        mPageNum--;
                    } else {
                        //都加载完了，重置，下次重头开始
                        reset();
                    }
                }
                // The refresh indicator is stopped whether the status succeeded or not.
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                LogUtil.LogE(TAG, "onErrorResponse---------->" + errorInfo);
                // After a network error the no-network view is shown and paging resets, so no page
                // decrement is needed here.
                visibleNoNetWork();
                reset();
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onUnLogin() {
                // A login failure on this request is only logged.
                LogUtil.LogE(TAG, "onUnLogin---------->");
            }
        }, "pageNum", "" + pageNum);
    }

    //加载更多回复
    private void loadMoreComments() {
        // Loads the next page in append mode, the same as onLoadMore.
        refreshData = false;
        loadData();
    }

    //提交子评论
    private void uploadCommentData(final String reply, final String fromName, final String toName, final int fromId, final int toId, final int toUserId, final int myId) {
        // When checkLogin fails, nothing is sent and no progress is shown.
        if (OtherUtil.checkLogin(this)) {
            showProgress(TAG);
            // The saved token is passed with the request.
            String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
            Map<String, Object> params = new HashMap<>();
            // Optional ids are sent only when they differ from the sentinels.
            if (fromId != NO_FROM_ID)
                params.put("comment_id", "" + fromId);
            if (toUserId != NO_USER_ID)
                params.put("to_user_id", "" + toUserId);
            params.put("comment", reply);
            // evaluate_id always carries toId, the parent comment's id or the sentinel when there
            // is no parent.
            params.put("evaluate_id", "" + toId);
            Communications.stringRequestData(true, false, token, params, "https://app.example:8989/user/comments/reply", Request.Method.POST, TAG, new RequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.LogE(TAG, "response---->" + JSONUtil.prettyPrintJsonString(1, response));
                    int statusCode = JSONUtil.getInt(response, "key");
                    if (statusCode == 1) {
                        //若添加评论成功，则获得新添加的评论的id
                        int comment_id = JSONUtil.getInt(JSONUtil.getJSONObject(response, "map"), "id");

                        // A local ReplyItem is built from the submitted values so the reply can be
                        // shown without a reload.
                        ReplyItem replyItem = new ReplyItem();
                        replyItem.setUsername(fromName);
                        replyItem.setTo_name(toName);
                        replyItem.setComment(reply);
                        replyItem.setId(comment_id);
                        replyItem.setUser_id(myId);

                        CommentItem2 childItem = new CommentItem2();
                        childItem.setReplyItem(replyItem);

                        // mPageNum is one past the last loaded page, so curPageNum - 1 ==
                        // allPageNum means every page is loaded. Example: with 2 pages loaded it
                        // is 3, so the reply is appended at the end. With only page 1 loaded it is
                        // 2, so nothing is appended, and if that page held exactly 10 replies, the
                        // next page is loaded instead.
                        int allPageNum = mCommentSecond.getAllPageNumber();
                        int curPageNum = mPageNum;
                        //若是添加了评论后，该子评论已经加载完全了，才添加
                        if (curPageNum - 1 == allPageNum) {
                            // Adding to mAllReplyItems keeps getItemViewType's count in step with
                            // the new row.
                            mAllReplyItems.add(replyItem);

                            BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
                            adapter.addData(BaseAdapter.AddType.LASE, Collections.singletonList(childItem));
                        } else if (mCommentSecond.getCommentChildCount() == 10) {
                            //若是评论子回复的当前页已经加载到完整的10个了，那就这里也加载更多一下
                            loadMoreComments();
                        }
                    }

                    // The toast reports success only for status 1; progress is dismissed either
                    // way.
                    OtherUtil.showToast(getActivity(), statusCode == 1 ? "子评论添加成功" : "子评论添加失败");
                    dismissProgress();
                }

                @Override
                public void onErrorResponse(String errorInfo) {
                    LogUtil.LogE(TAG, "onErrorResponse---->" + errorInfo);
                    OtherUtil.showToast(getActivity(), "子评论添加失败");
                    dismissProgress();
                }

                @Override
                public void onUnLogin() {
                    LogUtil.LogE(TAG, "onUnLogin---->");
                    dismissProgress();
                    // A login failure also shows the unlogged-in snackbar.
                    showUnloginSnackbar();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests tagged TAG are cancelled, since their callbacks use mRecyclerView and
        // mRefreshLayout from the destroyed view.
        Communications.cancelRequest(TAG);
        Communications.cancelRequest(1);

        // Paging resets so a recreated view starts at page 1 in replace mode.
        reset();
    }

}
