/*
 * Adds a left-swipe menu to each row of a ListView. setAdapter wraps the caller's adapter in
 * MenuAdapter, whose getView puts each item view into a MenuRow and has that row build its buttons
 * through the SwipeMenuCreator. A gesture begins in onDown, which finds the touched MenuRow and
 * closes any other open one. startSwipe, called from both the intercept and the touch path,
 * decides when a move becomes a swipe, and onTouchEvent then slides the row and on release snaps
 * it open or shut. mOpenRow is the row left open, cleared when that row closes or the adapter
 * changes.
 */
package com.telvivo.sztw.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.telvivo.sztw.R;

import java.util.List;

/**
 * ListView whose rows open a menu when swiped to the left. The menu of each row is filled by the
 * SwipeMenuCreator; a tap on one of its buttons calls
 * OnMenuItemClickListener.onMenuItemClick(position, menu, index) and, unless that returns true,
 * closes the menu. A swipe back to the right, or a touch on another row, closes it too.
 * The menu of a row is the child with id R.id.swipe_menu of the row view; getAdapter returns
 * the adapter that was set.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @param position row of the menu
         * @param index    button tapped, from the left
         * @return true to keep the menu open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private ListAdapter mAdapter;

    private final int mTouchSlop;
    /**
     * Where the gesture started; once a swipe starts, mDownX is moved to the finger's x at that
     * moment, so drag offsets count from there.
     */
    private float mDownX;
    private float mDownY;
    /**
     * The row's offset when the swipe began, so an open row (offset minus the menu width) is
     * dragged from its open place rather than from 0.
     */
    private float mStartOffset;
    private boolean mSwiping;
    /**
     * Row under the finger at ACTION_DOWN, or null off the rows and on views MenuAdapter did not
     * build; mOpenRow is the row left open after the last release, and onDown closes it when
     * another place is touched.
     */
    private MenuRow mTouchRow;
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pixels a finger must travel sideways before a move can count as a swipe.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Rows of the old adapter leave the list, so no open row carries over; a null adapter is
        // passed through unwrapped.
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * The adapter passed to setAdapter (the rows' menus are added around its views).
     */
    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DOWN reaches this method while interception is allowed, and a MOVE that starts a swipe
        // returns true, which takes the rest of the gesture from the touched row's children (they
        // get ACTION_CANCEL) and sends it to onTouchEvent.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // This path covers a swipe that starts here rather than in onInterceptTouchEvent,
                // when the list itself holds the touch; startSwipe returns true on every later
                // move, so the mSwiping check sends the cancel only once.
                if (!mSwiping && startSwipe(ev)) {
                    // The list stops treating the gesture as a tap or a scroll.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // Example: an open row with a 180px menu starts at -180; moving the finger
                    // 60px right gives -120, and setOffset clamps anything past 0 or -180.
                    mTouchRow.setOffset(mStartOffset + ev.getX() - mDownX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // CANCEL is handled like a release. Past half the menu snaps open, else shut:
                    // with a 180px menu an offset of -100 opens and -80 closes. onDown has already
                    // closed any other open row, so mOpenRow can simply be replaced.
                    if (mTouchRow.getOffset() < -mTouchRow.getMenuWidth() / 2f) {
                        mTouchRow.open();
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.close();
                        if (mOpenRow == mTouchRow) {
                            mOpenRow = null;
                        }
                    }
                    // Returning without calling super keeps the list from acting on the release,
                    // for example as a click on the row.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mTouchRow = null;
        // Maps the touch point to an adapter position and then to a child index; the child is a
        // MenuRow only for rows MenuAdapter built, not for header or footer views.
        int position = pointToPosition((int) mDownX, (int) mDownY);
        if (position != INVALID_POSITION) {
            View child = getChildAt(position - getFirstVisiblePosition());
            if (child instanceof MenuRow) {
                mTouchRow = (MenuRow) child;
            }
        }
        // Touching anywhere else, including a spot off all rows, closes the open row; touching the
        // open row itself leaves it open for a swipe or a button tap.
        if (mOpenRow != null && mOpenRow != mTouchRow) {
            mOpenRow.close();
            mOpenRow = null;
        }
    }

    /**
     * Starts a swipe when the finger has moved sideways more than up or down.
     */
    private boolean startSwipe(MotionEvent ev) {
        if (mSwiping) {
            return true;
        }
        // With no creator or an empty menu the width is 0, so the row never swipes and the move is
        // left to the list's own scrolling.
        if (mTouchRow == null || mTouchRow.getMenuWidth() == 0) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Sideways travel must both pass the slop and beat the vertical travel: with a slop of 16,
        // dx 20 and dy 5 start a swipe, while dx 20 and dy 30 leave a vertical scroll.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mSwiping = true;
            mStartOffset = mTouchRow.getOffset();
            // Restarting from the current x keeps the row from jumping by the slop distance on the
            // first drag step.
            mDownX = ev.getX();
            // Tells this list and its parents not to intercept for the rest of the gesture, so the
            // swipe is not taken over as a scroll.
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    /**
     * row.mPosition comes from the row's last bind, so it names the item the row shows now;
     * without a listener the menu just closes.
     */
    private void onMenuItemClicked(MenuRow row, int index) {
        boolean keepOpen = false;
        if (mOnMenuItemClickListener != null) {
            keepOpen = mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        }
        if (!keepOpen) {
            row.close();
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    /**
     * Row view: the adapter's view with the menu buttons behind its right edge.
     */
    private class MenuRow extends FrameLayout {
        private View mContentView;
        private final LinearLayout mMenuView;
        /**
         * Null until bind runs with a creator set; mMenuWidth is the sum of its button widths and
         * stays 0 without one.
         */
        private SwipeMenu mMenu;
        private int mMenuWidth;
        private int mPosition;

        MenuRow(Context context, View contentView) {
            super(context);
            // Full width and as tall as the content, with the list's own layout params type.
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mMenuView = new LinearLayout(context);
            mMenuView.setId(R.id.swipe_menu);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            // Hidden while closed so nothing draws at the right edge; setOffset shows it as soon
            // as the content moves.
            mMenuView.setVisibility(GONE);
            addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    Gravity.END | Gravity.CENTER_VERTICAL));
            setContentView(contentView);
        }

        void setContentView(View contentView) {
            // A wrapped adapter that reuses its convertView returns the same view, which stays
            // where it is.
            if (mContentView == contentView) {
                return;
            }
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = contentView;
            // A view can have only one parent, so it is taken out of any group it still sits in
            // before addView.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            int height = params != null ? params.height : LayoutParams.WRAP_CONTENT;
            // The content always takes index 0, before the menu; it keeps the height the adapter
            // gave it but is stretched to the row's width, and no params means wrap content.
            addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }

        View getContentView() {
            return mContentView;
        }

        /**
         * Builds the menu buttons once, the first time the row is shown with a creator set.
         */
        void bind(int position) {
            mPosition = position;
            // The creator gets no position and a recycled row keeps its buttons, so each row keeps
            // the menu built at its first bind with a creator.
            if (mMenu == null && mMenuCreator != null) {
                mMenu = new SwipeMenu();
                mMenuCreator.create(mMenu);
                List<SwipeMenuItem> items = mMenu.getMenuItems();
                for (int i = 0; i < items.size(); i++) {
                    final int index = i;
                    SwipeMenuItem item = items.get(i);
                    ImageView button = new ImageView(getContext());
                    button.setScaleType(ImageView.ScaleType.CENTER);
                    if (item.getBackground() != null) {
                        button.setBackground(item.getBackground());
                    }
                    // 0 means no icon was set, so no image is drawn.
                    if (item.getIcon() != 0) {
                        button.setImageResource(item.getIcon());
                    }
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onMenuItemClicked(MenuRow.this, index);
                        }
                    });
                    mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    // Example: two items left at the default 90dp on a density-2 screen are 180px
                    // each, giving a 360px menu.
                    mMenuWidth += item.getWidth();
                }
            }
        }

        int getMenuWidth() {
            return mMenuWidth;
        }

        float getOffset() {
            return mContentView.getTranslationX();
        }

        /**
         * Moves the content left by -offset pixels (0 to the menu width), uncovering the menu.
         */
        void setOffset(float offset) {
            // Example with a 180px menu: -250 becomes -180, 30 becomes 0, and -70 stays.
            float clamped = Math.max(-mMenuWidth, Math.min(0, offset));
            mContentView.setTranslationX(clamped);
            mMenuView.setVisibility(clamped < 0 ? VISIBLE : GONE);
        }

        void open() {
            setOffset(-mMenuWidth);
        }

        void close() {
            setOffset(0);
        }
    }

    /**
     * Wraps the caller's adapter, putting each of its views into a MenuRow.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mWrapped;

        MenuAdapter(ListAdapter wrapped) {
            mWrapped = wrapped;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mWrapped;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            // A recycled row hands its old content view back to the wrapped adapter as
            // convertView; getItemViewType passing through keeps that content of the right kind.
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                row.setContentView(mWrapped.getView(position, row.getContentView(), parent));
                // mPosition still holds the old position here, before bind updates it: a row stays
                // open only when it is the open row shown again at the same position, so an open
                // menu never appears on a different item.
                if (row != mOpenRow || row.mPosition != position) {
                    row.close();
                    if (mOpenRow == row) {
                        mOpenRow = null;
                    }
                }
            } else {
                row = new MenuRow(parent.getContext(), mWrapped.getView(position, null, parent));
            }
            // Runs for new and recycled rows; the menu is built only once per row, but the
            // position is always recorded.
            row.bind(position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mWrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mWrapped.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its data changes reach the list.
            mWrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mWrapped.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mWrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mWrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mWrapped.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mWrapped.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mWrapped.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mWrapped.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mWrapped.isEmpty();
        }
    }
}
