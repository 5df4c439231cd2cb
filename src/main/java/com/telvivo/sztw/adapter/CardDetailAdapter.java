/*
 * Shows a post's detail as an expandable list of parents and children. The first kind of parent is
 * the card itself, whose children are its images; every other parent is a comment, whose children
 * are its replies. getParentType and getChildType pick the view types, the create methods inflate
 * a layout per type, and the bind methods attach the click handlers: the photo viewer for an
 * image, the full reply list for a comment's last reply, and a reply window for a comment. A
 * posted reply is appended to its comment's children and the whole list is redrawn. The data
 * methods edit the same list the base adapter was built with, then notify it.
 */
package com.telvivo.sztw.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CommentChildListActivity;
import com.telvivo.sztw.activity.PhotoViewActivity;
import com.telvivo.sztw.adapter.viewholder.CardDetailCardChildViewHolder;
import com.telvivo.sztw.adapter.viewholder.CardDetailCardParentViewHolder;
import com.telvivo.sztw.adapter.viewholder.CardDetailCommentChildViewHolder;
import com.telvivo.sztw.adapter.viewholder.CardDetailCommentLastChildViewHolder;
import com.telvivo.sztw.adapter.viewholder.CardDetailCommentParentViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.fragment.CardDetailFragment;
import com.telvivo.sztw.model.CardDetailChildItem;
import com.telvivo.sztw.model.CardDetailParentItem;
import com.telvivo.sztw.model.ReplyItem;
import com.telvivo.sztw.model.UserInfoVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.widget.DialogFactory;
import com.telvivo.sztw.widget.expandablerecyclerview.adapter.ExpandableRecyclerViewAdapter;
import com.telvivo.sztw.widget.expandablerecyclerview.model.ParentListItem;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ChildViewHolder;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ParentViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 帖子详情列表：第一个父项是帖子（子项为图片），其余父项是评论（子项为回复，
 * 最后一条回复下可进入全部回复）
 */
public class CardDetailAdapter extends ExpandableRecyclerViewAdapter {
    /**
     * Used as the tag of posted replies, so cancelRequest can drop them by it; it is also passed
     * to showProgress and used in the log lines.
     */
    private static final String TAG = "CardDetailAdapter";

    /**
     * Parent types (1, 2) and child types (3, 4, 5) must differ.
     */
    private static final int TYPE_CARD_PARENT = 1;
    private static final int TYPE_COMMENT_PARENT = 2;
    private static final int TYPE_CARD_CHILD = 3;
    private static final int TYPE_COMMENT_CHILD = 4;
    private static final int TYPE_COMMENT_CHILD_LAST = 5;

    /**
     * Supplies the activity for inflation, login checks, the reply window, toasts, progress and
     * the unlogin snackbar.
     */
    private CardDetailFragment mFragment;
    /**
     * Same list object handed to the base adapter, so edits made through the data methods below
     * change what the base adapter shows; each of them notifies after the change.
     */
    private List<CardDetailParentItem> mParentItems;
    private LayoutInflater mLayoutInflater;

    public CardDetailAdapter(CardDetailFragment fragment, List<CardDetailParentItem> parentItems) {
        super(parentItems);
        mFragment = fragment;
        mParentItems = parentItems;
        // getActivity is read once here, so the fragment must already be attached to an activity
        // when the adapter is built.
        mLayoutInflater = LayoutInflater.from(fragment.getActivity());
    }

    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup parent, int parentType) {
        // Any parent type other than the card type gets the comment layout.
        if (parentType == TYPE_CARD_PARENT) {
            return new CardDetailCardParentViewHolder(mLayoutInflater.inflate(R.layout.item_card_detail_card_parent, parent, false));
        }
        return new CardDetailCommentParentViewHolder(mLayoutInflater.inflate(R.layout.item_card_detail_comment_parent, parent, false));
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup child, int childType) {
        // Card children are images, and their holder also gets this adapter; type 4, and any other
        // value, falls through to the plain reply layout.
        if (childType == TYPE_CARD_CHILD) {
            return new CardDetailCardChildViewHolder(mLayoutInflater.inflate(R.layout.item_card_detail_card_child, child, false), this);
        } else if (childType == TYPE_COMMENT_CHILD_LAST) {
            return new CardDetailCommentLastChildViewHolder(mLayoutInflater.inflate(R.layout.item_card_detail_comment_child_last, child, false));
        }
        return new CardDetailCommentChildViewHolder(mLayoutInflater.inflate(R.layout.item_card_detail_comment_child, child, false));
    }

    @Override
    public void onBindParentViewHolder(ParentViewHolder parentViewHolder, int adapterParentPosition, int parentPosition, ParentListItem parentListItem) {
        // The bind path follows the holder class, which came from getParentType; anything that is
        // not the card holder is treated as a comment and gets the reply button.
        final CardDetailParentItem parentItem = (CardDetailParentItem) parentListItem;
        if (parentViewHolder instanceof CardDetailCardParentViewHolder) {
            ((CardDetailCardParentViewHolder) parentViewHolder).bind(parentItem);
        } else {
            ((CardDetailCommentParentViewHolder) parentViewHolder).bind(parentItem);
            // 回复这条评论
            parentViewHolder.getView(R.id.ib_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReplyWindow(parentItem);
                }
            });
        }
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childViewHolder, int adapterChildPosition, int parentPosition, int childPosition, Object childListItem) {
        CardDetailChildItem childItem = (CardDetailChildItem) childListItem;
        if (childViewHolder instanceof CardDetailCardChildViewHolder) {
            ((CardDetailCardChildViewHolder) childViewHolder).bind(childItem.getImageItem());
            // Every image child of the card is captured so the viewer gets the whole set, with the
            // tapped child's index as the start; tapping the third of five images opens the viewer
            // at position 2 with five URLs.
            final List<CardDetailChildItem> images = mParentItems.get(parentPosition).getChildItemList(parentPosition);
            final int position = childPosition;
            // 点图片看大图
            childViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // URLs are collected at click time from the captured list, in child order.
                    ArrayList<String> urls = new ArrayList<>();
                    for (CardDetailChildItem image : images) {
                        urls.add(image.getImageItem().getImg());
                    }
                    Intent intent = new Intent(v.getContext(), PhotoViewActivity.class);
                    intent.putExtra(PhotoViewActivity.EXTRA_POSITION, position);
                    intent.putStringArrayListExtra(PhotoViewActivity.EXTRA_IMGS, urls);
                    v.getContext().startActivity(intent);
                }
            });
        } else if (childViewHolder instanceof CardDetailCommentLastChildViewHolder) {
            ((CardDetailCommentLastChildViewHolder) childViewHolder).bind(childItem.getReplyItem());
            final CardDetailParentItem parentItem = mParentItems.get(parentPosition);
            View tv_load_more = childViewHolder.itemView.findViewById(R.id.tv_load_more);
            // The 'more' link is shown only when the comment's more-replies flag is set; the last
            // reply itself is bound either way.
            tv_load_more.setVisibility(parentItem.isHasMoreChildComment() ? View.VISIBLE : View.GONE);
            // 查看这条评论的全部回复
            tv_load_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), CommentChildListActivity.class);
                    // The whole comment item travels in the extra, which the putExtra overloads
                    // allow only for Parcelable or Serializable objects.
                    intent.putExtra(CommentChildListActivity.EXTRA_COMMENT_PARENT, parentItem);
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            ((CardDetailCommentChildViewHolder) childViewHolder).bind(childItem.getReplyItem());
        }
    }

    @Override
    public int getParentType(int parentPosition) {
        // Parents that are not the card render as comments.
        return mParentItems.get(parentPosition).isCard() ? TYPE_CARD_PARENT : TYPE_COMMENT_PARENT;
    }

    @Override
    public int getChildType(int parentPosition, int childPosition) {
        CardDetailParentItem parentItem = mParentItems.get(parentPosition);
        if (parentItem.isCard()) {
            // Every child of the card is an image row.
            return TYPE_CARD_CHILD;
        }
        // Only the final child of a comment gets the last-reply type, which carries the 'more'
        // link; with three replies, positions 0 and 1 are type 4 and position 2 is type 5.
        List<CardDetailChildItem> children = parentItem.getChildItemList(parentPosition);
        return childPosition == children.size() - 1 ? TYPE_COMMENT_CHILD_LAST : TYPE_COMMENT_CHILD;
    }

    /**
     * A gap above every comment.
     */
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // position > 0 skips the card row at the top, and only parent rows get the top
                // gap, so replies stay flush under their comment; a view with no adapter position
                // reports -1 and also fails the check.
                int position = parent.getChildAdapterPosition(view);
                if (position > 0 && isAdapterParentPosition(position)) {
                    outRect.set(0, view.getResources().getDimensionPixelSize(R.dimen.item_divider_height_big), 0, 0);
                }
            }
        };
    }

    /**
     * Number of parents: the card and the comments.
     */
    public int getCount() {
        return mParentItems.size();
    }

    public void removeAllData() {
        // Clears the shared list itself, so the base adapter sees it empty too.
        mParentItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes count parents starting at fromParentIndex.
     */
    public void removeData(int fromParentIndex, int count) {
        // Clearing the subList view removes the range from the backing list in place;
        // fromParentIndex + count must not pass the size, or subList throws
        // IndexOutOfBoundsException. removeData(1, 3) on five parents leaves the ones that were at
        // 0 and 4.
        mParentItems.subList(fromParentIndex, fromParentIndex + count).clear();
        notifyParentItemRangeRemoved(fromParentIndex, count);
    }

    /**
     * Appends comments.
     */
    public void addAllData(List<CardDetailParentItem> parentItems) {
        // Redraws the whole list rather than notifying a range.
        mParentItems.addAll(parentItems);
        notifyDataSetChanged();
    }

    /**
     * Appends one parent (the card).
     */
    public void addParentLast(CardDetailParentItem parentItem) {
        mParentItems.add(parentItem);
        notifyDataSetChanged();
    }

    /**
     * Inserts one parent (a new comment) at index.
     */
    public void addParent(int index, CardDetailParentItem parentItem) {
        // An index past the end is clamped to an append, so index 9 with four parents inserts at
        // 4; a negative index is not clamped and add throws.
        mParentItems.add(Math.min(index, mParentItems.size()), parentItem);
        notifyDataSetChanged();
    }

    /**
     * Cancels the reply requests this adapter sent.
     */
    public void cancelRequest() {
        // Cancels by TAG, so any other request sent with this same tag string is cancelled as
        // well.
        Communications.cancelRequest(TAG);
    }

    private void showReplyWindow(final CardDetailParentItem commentItem) {
        // Returns without a window when the user is not logged in.
        if (!OtherUtil.checkLogin(mFragment)) {
            return;
        }
        OtherUtil.showReplyWindow(mFragment.getActivity(), new DialogFactory.DialogListener() {
            @Override
            public void OnInitViewListener(View contentView, final Dialog dialog) {
                final Button btn_send = (Button) contentView.findViewById(R.id.send);
                // Send starts disabled, and the watcher enables it only while the text is
                // non-blank after trimming, so whitespace-only replies cannot be sent; the
                // untrimmed text is what gets posted.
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
                btn_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadReply(commentItem, et_reply.getText().toString());
                        // The dialog closes at once; the outcome is reported later by toast.
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 回复评论，成功后把回复加到该评论下
     */
    private void uploadReply(final CardDetailParentItem commentItem, final String reply) {
        mFragment.showProgress(TAG);
        Map<String, Object> params = new HashMap<>();
        params.put("comment", reply);
        // The comment id goes to the server as text.
        params.put("evaluate_id", "" + commentItem.getId());
        String token = OtherUtil.getToken(mFragment.getActivity());
        // Posted with the user's token and tagged with TAG; the callbacks run later and use the
        // fragment's activity for the user info and toasts.
        Communications.stringRequestData(true, false, token, params, "https://app.example:8989/user/comments/reply", Request.Method.POST, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.LogE(TAG, "response---->" + JSONUtil.prettyPrintJsonString(1, response));
                int status = JSONUtil.getInt(response, "key");
                // Only key 1 counts as success; any other value shows the failure toast and leaves
                // the list untouched.
                if (status == 1) {
                    UserInfoVO userInfoVO = MyApplication.getUserInfo(mFragment.getActivity());
                    ReplyItem replyItem = new ReplyItem();
                    // The new reply is built locally from the id in the response's map and the
                    // cached user; without cached user info it shows user id -1 and the name
                    // "error".
                    replyItem.setId(JSONUtil.getInt(JSONUtil.getJSONObject(response, "map"), "id"));
                    replyItem.setUser_id(userInfoVO != null ? userInfoVO.getId() : -1);
                    replyItem.setUsername(userInfoVO != null ? userInfoVO.getUsername() : "error");
                    replyItem.setComment(reply);
                    CardDetailChildItem childItem = new CardDetailChildItem();
                    childItem.setReplyItem(replyItem);
                    // A comment with no replies yet may hold a null child list, so one is created
                    // and set on the item before adding.
                    List<CardDetailChildItem> children = commentItem.getChildItemList(0);
                    if (children == null) {
                        children = new ArrayList<>();
                        commentItem.setCardDetailChildItems(children);
                    }
                    children.add(childItem);
                    // Flags the comment as having replies, then redraws the whole list so the new
                    // reply shows as its last child.
                    commentItem.setHasChildComment(true);
                    notifyDataSetChanged();
                }
                OtherUtil.showToast(mFragment.getActivity(), status == 1 ? "子评论添加成功" : "子评论添加失败");
                // Progress is dismissed on every path: success, failure, network error and
                // unlogin.
                mFragment.dismissProgress();
            }

            @Override
            public void onErrorResponse(String error) {
                LogUtil.LogE(TAG, "onErrorResponse---->" + error);
                OtherUtil.showToast(mFragment.getActivity(), "子评论添加失败");
                mFragment.dismissProgress();
            }

            @Override
            public void onUnLogin() {
                LogUtil.LogE(TAG, "onUnLogin---->");
                mFragment.dismissProgress();
                // Unlogin also offers the snackbar, and no toast is shown.
                mFragment.showUnloginSnackbar();
            }
        });
    }
}
