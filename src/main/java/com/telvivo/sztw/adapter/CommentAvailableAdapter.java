/*
 * mComments is the source of truth and mRows is a flattened view of it: every mutator edits
 * mComments or the header, calls rebuildRows and then notifyDataSetChanged, so the two never drift
 * apart. Row kinds are told apart by their Java class, which sets the view type, the layout and
 * the bind path. The header goes through the caller's ViewHolderCallbacks, both for binding and
 * for clicks. Comment and reply edits take an index among the comments, not a row position.
 */
package com.telvivo.sztw.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CommentChildListActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.fragment.BaseFragment;
import com.telvivo.sztw.model.CardDetailChildItem;
import com.telvivo.sztw.model.CardDetailParentItem;
import com.telvivo.sztw.model.ReplyItem;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ParentViewHolder;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ViewHolderCallbacks;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The rows of a detail screen with comments: a header row (the item itself, laid out by
 * headerLayoutRes and bound by the header callbacks), then each comment followed by its inlined
 * replies. When a comment has more replies than inlined, its last reply row offers "更多回复",
 * which opens CommentChildListActivity for request {@link CommentLoader#REQUEST_REPLY_LIST}.
 * Showing the last row asks the loader for the next page.
 */
public class CommentAvailableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "CommentAvailableAdapter";

    /**
     * The last reply of each comment gets its own type because its layout carries the 'more' link.
     */
    private static final int TYPE_HEADER = 1, TYPE_COMMENT = 2, TYPE_REPLY = 3, TYPE_REPLY_LAST = 4;

    private final BaseFragment mFragment;
    private final CommentLoader mCommentLoader;
    /**
     * The comments, in display order.
     */
    private final List<CardDetailParentItem> mComments;
    private final int mHeaderLayoutRes;
    private final ViewHolderCallbacks mHeaderCallbacks;

    /**
     * Null means no header row, so the rows start with the first comment.
     */
    private Object mHeader;
    /**
     * Flattened rows: the header object, CardDetailParentItem for a comment, ReplyRow for a reply.
     */
    private final List<Object> mRows = new ArrayList<>();

    /**
     * One reply row and the comment it belongs to.
     */
    private static class ReplyRow {
        /**
         * Index into mComments at rebuild time; it stays correct because every mutator here
         * rebuilds the rows after changing the comments.
         */
        final int commentIndex;
        final ReplyItem replyItem;
        /**
         * True only for the final reply of its comment.
         */
        final boolean last;

        ReplyRow(int commentIndex, ReplyItem replyItem, boolean last) {
            this.commentIndex = commentIndex;
            this.replyItem = replyItem;
            this.last = last;
        }
    }

    /**
     * @param urls            request urls for the rows; the rows here make no request of their own,
     *                        so it is not read
     * @param data            list the comments are kept in (CardDetailParentItem)
     * @param headerLayoutRes layout of the header row, held by a ParentViewHolder
     * @param headerCallbacks binds the header and takes the clicks of its registered child views
     */
    @SuppressWarnings("unchecked")
    public CommentAvailableAdapter(BaseFragment fragment, CommentLoader commentLoader, Map<String, Object> urls,
                                   List data, int headerLayoutRes, ViewHolderCallbacks headerCallbacks) {
        mFragment = fragment;
        mCommentLoader = commentLoader;
        // The caller's list is used directly, not copied, so changes made to it elsewhere only
        // show after the next rebuild.
        mComments = data != null ? (List<CardDetailParentItem>) data : new ArrayList<CardDetailParentItem>();
        mHeaderLayoutRes = headerLayoutRes;
        mHeaderCallbacks = headerCallbacks;
        // Rows are built now so getItemCount is right before any data call; with no header and no
        // data there are zero rows.
        rebuildRows();
    }

    /**
     * Shows (or replaces) the header row.
     */
    public void setHeader(Object header) {
        mHeader = header;
        rebuildRows();
        notifyDataSetChanged();
    }

    public void setComments(List<CardDetailParentItem> comments) {
        mComments.clear();
        mComments.addAll(comments);
        rebuildRows();
        notifyDataSetChanged();
    }

    public void addComments(List<CardDetailParentItem> comments) {
        mComments.addAll(comments);
        rebuildRows();
        notifyDataSetChanged();
    }

    /**
     * @param index place among the comments, 0 = first under the header
     */
    public void addComment(int index, CardDetailParentItem comment) {
        // The index is clamped to 0..size: -3 inserts first, and 10 with four comments appends at
        // 4.
        mComments.add(Math.max(0, Math.min(index, mComments.size())), comment);
        rebuildRows();
        notifyDataSetChanged();
    }

    public void removeComment(int index) {
        // An out-of-range index is ignored silently.
        if (index < 0 || index >= mComments.size()) {
            return;
        }
        mComments.remove(index);
        rebuildRows();
        notifyDataSetChanged();
    }

    /**
     * Replaces the replies of the comment at index; null or empty removes them.
     */
    public void setReplies(int index, List<ReplyItem> replies) {
        if (index < 0 || index >= mComments.size()) {
            return;
        }
        CardDetailParentItem comment = mComments.get(index);
        boolean hasReplies = replies != null && replies.size() > 0;
        comment.setHasChildComment(hasReplies);
        // Replacing the replies always clears the 'more' flag, so the last reply no longer offers
        // the full list.
        comment.setHasMoreChildComment(false);
        // Each reply is wrapped in a new child item; with no replies the child list is set to
        // null.
        comment.setCardDetailChildItems(hasReplies ? CommentLoader.toChildItems(replies) : null);
        rebuildRows();
        notifyDataSetChanged();
    }

    /**
     * Appends replies under the comment at index.
     */
    public void addReplies(int index, List<ReplyItem> replies) {
        if (index < 0 || index >= mComments.size() || replies == null) {
            return;
        }
        // Copies the current replies, appends the new ones, then setReplies wraps them all again;
        // 2 shown plus 3 new gives 5, and the 'more' flag ends up cleared.
        List<ReplyItem> all = new ArrayList<>(getReplies(mComments.get(index)));
        all.addAll(replies);
        setReplies(index, all);
    }

    public int getCommentCount() {
        return mComments.size();
    }

    private static List<ReplyItem> getReplies(CardDetailParentItem comment) {
        List<ReplyItem> replies = new ArrayList<>();
        // A null child list gives an empty result, and children without a reply item are skipped.
        List<CardDetailChildItem> children = comment.getChildItemList(0);
        if (children != null) {
            for (CardDetailChildItem child : children) {
                if (child.getReplyItem() != null) {
                    replies.add(child.getReplyItem());
                }
            }
        }
        return replies;
    }

    private void rebuildRows() {
        // Rows are rebuilt in full on every change: the header, then each comment followed by its
        // replies. A header, comment A with two replies and comment B with none give five rows:
        // header, A, A's first reply, A's second reply marked last, B.
        mRows.clear();
        if (mHeader != null) {
            mRows.add(mHeader);
        }
        for (int i = 0; i < mComments.size(); i++) {
            CardDetailParentItem comment = mComments.get(i);
            mRows.add(comment);
            List<ReplyItem> replies = getReplies(comment);
            for (int j = 0; j < replies.size(); j++) {
                mRows.add(new ReplyRow(i, replies.get(j), j == replies.size() - 1));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object row = mRows.get(position);
        if (row instanceof ReplyRow) {
            return ((ReplyRow) row).last ? TYPE_REPLY_LAST : TYPE_REPLY;
        }
        if (row instanceof CardDetailParentItem) {
            return TYPE_COMMENT;
        }
        // Any row that is neither a ReplyRow nor a comment is taken as the header, whatever its
        // class.
        return TYPE_HEADER;
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEADER:
                return createHeaderHolder(inflater.inflate(mHeaderLayoutRes, parent, false));
            case TYPE_COMMENT:
                // Comments use a plain ParentViewHolder; bindComment fills it by view id.
                return new ParentViewHolder(inflater.inflate(R.layout.item_card_detail_comment_parent, parent, false));
            case TYPE_REPLY:
                return new ReplyViewHolder(inflater.inflate(R.layout.item_card_detail_comment_child, parent, false));
            default:
                return new ReplyViewHolder(inflater.inflate(R.layout.item_card_detail_comment_child_last, parent, false));
        }
    }

    private ParentViewHolder createHeaderHolder(View view) {
        final ParentViewHolder holder = new ParentViewHolder(view);
        // Click listeners are attached once per created holder, for the ids the header callbacks
        // name; an id missing from the layout is skipped.
        int[] ids = mHeaderCallbacks.getNeedRegisterClickListenerChildViewIds();
        if (ids != null) {
            for (int id : ids) {
                View child = view.findViewById(id);
                if (child == null) {
                    continue;
                }
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The header is the first parent row and has no child position.
                        int position = holder.getAdapterPosition();
                        mHeaderCallbacks.onClick(holder, v, -1, position, 0, position);
                    }
                });
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = mRows.get(position);
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            mHeaderCallbacks.bindData(holder, row);
        } else if (viewType == TYPE_COMMENT) {
            bindComment((ParentViewHolder) holder, (CardDetailParentItem) row);
        } else {
            bindReply((ReplyViewHolder) holder, (ReplyRow) row);
        }
        // Binding the final row asks the loader for the next page; the loader checks whether a
        // page is due and no request is running, so binding the last row again while a page loads
        // sends nothing.
        if (position == mRows.size() - 1) {
            mCommentLoader.loadMoreComments();
        }
    }

    private void bindComment(ParentViewHolder holder, CardDetailParentItem comment) {
        Communications.setNetImage(comment.getHeadUrl(), (ImageView) holder.getView(R.id.iv_head_portrait), 1);
        ((TextView) holder.getView(R.id.tv_nickname)).setText(comment.getName());
        ((TextView) holder.getView(R.id.tv_date)).setText(Utils.getReleaseTime(new Date(comment.getTime())));
        ((TextView) holder.getView(R.id.tv_comment_parent)).setText(comment.getContent());
        // Comments here take no replies from this screen.
        View replyButton = holder.getView(R.id.ib_comment);
        // Null-checked so a layout without the button still binds.
        if (replyButton != null) {
            replyButton.setVisibility(View.GONE);
        }
    }

    private void bindReply(ReplyViewHolder holder, final ReplyRow row) {
        ReplyItem replyItem = row.replyItem;
        String toName = replyItem.getTo_name();
        // With a target name, form_reply formats the user, the target and the text; otherwise
        // form_reply2 formats just the user and the text.
        String content = !Utils.isEmpty(toName)
                ? String.format(holder.itemView.getContext().getString(R.string.form_reply), replyItem.getUsername(), toName, replyItem.getComment())
                : String.format(holder.itemView.getContext().getString(R.string.form_reply2), replyItem.getUsername(), replyItem.getComment());
        holder.content.setText(content);
        // loadMore is null when the layout has no tv_load_more, and then no link is bound.
        if (holder.loadMore != null) {
            // commentIndex maps the row back to its comment, for both the flag and the extra.
            final CardDetailParentItem comment = mComments.get(row.commentIndex);
            holder.loadMore.setVisibility(comment.isHasMoreChildComment() ? View.VISIBLE : View.GONE);
            holder.loadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mFragment.getActivity(), CommentChildListActivity.class);
                    intent.putExtra(CommentChildListActivity.EXTRA_COMMENT_PARENT, comment);
                    // Started for a result with REQUEST_REPLY_LIST, so the fragment's
                    // onActivityResult can tell this return apart from others.
                    mFragment.startActivityForResult(intent, CommentLoader.REQUEST_REPLY_LIST);
                }
            });
        }
    }

    /**
     * Looks up both text views once per holder instead of on every bind.
     */
    static class ReplyViewHolder extends RecyclerView.ViewHolder {
        final TextView content;
        final TextView loadMore;

        ReplyViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.tv_comment_child);
            loadMore = (TextView) itemView.findViewById(R.id.tv_load_more);
        }
    }
}
