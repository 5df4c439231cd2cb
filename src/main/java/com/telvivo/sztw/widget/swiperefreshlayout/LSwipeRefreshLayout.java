package com.telvivo.sztw.widget.swiperefreshlayout;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * SwipeRefreshLayout that also loads more: pulling down at the top calls
 * SwipeRefreshListener.onRefresh, and when its list (a RecyclerView, ListView/GridView or
 * ScrollView inside it) is scrolled to the bottom it calls onLoadMore once, until
 * setLoading(false). Which of the two work is set with setMode.
 */
public class LSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * PULL_FROM_START: refresh only; PULL_FROM_END: load more only; BOTH; DISABLED: neither.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED
    }

    public interface SwipeRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private SwipeRefreshListener mListener;
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mLoading;
    /**
     * Set when a pull has started a refresh whose onRefresh is already delivered.
     */
    private boolean mRefreshDelivered;
    private View mScrollTarget;

    private final RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            checkLoadMore();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                checkLoadMore();
            }
        }
    };

    private final AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                checkLoadMore();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            checkLoadMore();
        }
    };

    /**
     * Scroll views (ScrollView and the like) report their scrolling only through the window.
     */
    private final ViewTreeObserver.OnScrollChangedListener mTreeScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (!(mScrollTarget instanceof RecyclerView) && !(mScrollTarget instanceof AbsListView)) {
                checkLoadMore();
            }
        }
    };

    private final Runnable mLoadMoreTask = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    };

    public LSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public LSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull delivers onRefresh when the finger lifts; this only covers a refresh that
                // was not delivered then.
                if (!mRefreshDelivered) {
                    mRefreshDelivered = true;
                    deliverRefresh();
                }
            }
        });
        setMode(mMode);
    }

    public void setSwipeRefreshListener(SwipeRefreshListener listener) {
        mListener = listener;
    }

    public void setMode(Mode mode) {
        mMode = mode == null ? Mode.DISABLED : mode;
        setEnabled(mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH);
    }

    /**
     * Marks a load-more as running (no further onLoadMore) or finished.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
        if (!loading) {
            removeCallbacks(mLoadMoreTask);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            mRefreshDelivered = false;
        }
        super.setRefreshing(refreshing);
    }

    /**
     * Ends both the refresh and the load-more.
     */
    public void stopRefresh() {
        setRefreshing(false);
        setLoading(false);
    }

    /**
     * A pull on a list that is not a nested-scrolling child ends here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            deliverIfPullStarted(wasRefreshing);
        }
        return handled;
    }

    /**
     * A pull on a nested-scrolling child (RecyclerView) ends here.
     */
    @Override
    public void onStopNestedScroll(View target) {
        boolean wasRefreshing = isRefreshing();
        super.onStopNestedScroll(target);
        deliverIfPullStarted(wasRefreshing);
    }

    @Override
    public boolean canChildScrollUp() {
        View target = findScrollTarget();
        if (target != null) {
            return target.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        findScrollTarget();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mTreeScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mTreeScrollListener);
        removeCallbacks(mLoadMoreTask);
        super.onDetachedFromWindow();
    }

    /**
     * When the finger lifts after a pull that went far enough, the refresh starts: onRefresh is
     * called at once rather than after the spinner settles.
     */
    private void deliverIfPullStarted(boolean wasRefreshing) {
        if (!wasRefreshing && isRefreshing() && !mRefreshDelivered) {
            mRefreshDelivered = true;
            deliverRefresh();
        }
    }

    private void deliverRefresh() {
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    /**
     * Calls onLoadMore (once, posted) when load-more is on, nothing is loading or refreshing, and
     * the list has rows but cannot scroll further down.
     */
    private void checkLoadMore() {
        if (mListener == null || mLoading || isRefreshing()) {
            return;
        }
        if (mMode != Mode.PULL_FROM_END && mMode != Mode.BOTH) {
            return;
        }
        View target = findScrollTarget();
        if (target == null || !hasContent(target) || target.canScrollVertically(1)) {
            return;
        }
        mLoading = true;
        post(mLoadMoreTask);
    }

    private static boolean hasContent(View target) {
        if (target instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) target).getAdapter();
            return adapter != null && adapter.getItemCount() > 0 && ((RecyclerView) target).getChildCount() > 0;
        }
        if (target instanceof AbsListView) {
            return ((AbsListView) target).getCount() > 0 && ((AbsListView) target).getChildCount() > 0;
        }
        return target instanceof ViewGroup && ((ViewGroup) target).getChildCount() > 0;
    }

    /**
     * The scrolling view whose bottom means "load more": the first RecyclerView, AbsListView or
     * scroll view inside this layout. Listens to its scrolling once found.
     */
    private View findScrollTarget() {
        if (mScrollTarget != null && isDescendant(mScrollTarget)) {
            return mScrollTarget;
        }
        View target = null;
        for (int i = 0; i < getChildCount() && target == null; i++) {
            target = findScrollable(getChildAt(i));
        }
        if (target != null && target != mScrollTarget) {
            // Set first: setOnScrollListener reports a scroll at once.
            mScrollTarget = target;
            if (target instanceof RecyclerView) {
                ((RecyclerView) target).addOnScrollListener(mRecyclerScrollListener);
            } else if (target instanceof AbsListView) {
                ((AbsListView) target).setOnScrollListener(mListScrollListener);
            }
        }
        mScrollTarget = target;
        return target;
    }

    private static View findScrollable(View view) {
        if (view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView
                || view instanceof ScrollingView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean isDescendant(View view) {
        Object parent = view.getParent();
        while (parent instanceof View) {
            if (parent == this) {
                return true;
            }
            parent = ((View) parent).getParent();
        }
        return false;
    }
}
