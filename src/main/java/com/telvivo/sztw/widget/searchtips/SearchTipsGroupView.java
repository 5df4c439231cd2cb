/*
 * Shows the tips built by initViews as a flow of TextViews that wraps onto new lines. onMeasure
 * and onLayout walk the children in the same order and use the same wrap rule, so each tip is
 * placed where its size was counted. Tips sit mSpacing apart, both across a line and between
 * lines. Children that are GONE take no space in either pass.
 */
package com.telvivo.sztw.widget.searchtips;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.sztw.R;

import java.util.List;

/**
 * Search tips as a flow of tappable words: left to right, wrapping onto a new line when a tip
 * does not fit.
 */
public class SearchTipsGroupView extends ViewGroup {

    private final int mSpacing;

    public SearchTipsGroupView(Context context) {
        this(context, null);
    }

    public SearchTipsGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchTipsGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The gap between tips, in pixels, is fixed here from the screen density: 8 dp at density
        // 2 gives 16 px.
        mSpacing = dp(8);
    }

    /**
     * Shows one tip per text, replacing the tips shown before; a tap on tip i calls
     * onItemClick.onClick(i).
     */
    public void initViews(List<String> tips, final OnItemClick onItemClick) {
        // Old tips are removed before the null check, so a null list leaves the view empty.
        removeAllViews();
        if (tips == null) {
            return;
        }
        for (int i = 0; i < tips.size(); i++) {
            // The listener is given its own copy of i, so each tip reports its own index.
            final int position = i;
            TextView tip = new TextView(getContext());
            tip.setText(tips.get(i));
            tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tip.setTextColor(getResources().getColor(R.color.search_tip_text));
            tip.setBackgroundColor(getResources().getColor(R.color.search_tip_bg));
            tip.setPadding(dp(10), dp(5), dp(10), dp(5));
            tip.setSingleLine(true);
            tip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) {
                        onItemClick.onClick(position);
                    }
                }
            });
            addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, lineWidth is huge and every tip stays on the first line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int lineWidth = maxWidth - getPaddingLeft() - getPaddingRight();

        int x = 0;
        int lineHeight = 0;
        int usedHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each tip may be at most as wide as the line; the max stops a negative width when the
            // padding is wider than the view. Height is left unconstrained.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(lineWidth, 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A tip wraps only if it is not first on its line, so a tip as wide as the line never
            // leaves an empty line behind it. For example, with lineWidth 300, spacing 16 and tips
            // 120, 120 and 100: x becomes 136, then 392, and the third tip wraps because 392 + 100
            // > 300.
            if (x > 0 && x + w > lineWidth) {
                usedHeight += lineHeight + mSpacing;
                x = 0;
                lineHeight = 0;
            }
            x += w + mSpacing;
            // x includes the gap after the last tip, so that gap is subtracted.
            usedWidth = Math.max(usedWidth, x - mSpacing);
            lineHeight = Math.max(lineHeight, h);
        }
        // The last line's height is added here because the wrap step counts only lines that were
        // closed.
        usedHeight += lineHeight;

        int width = widthMode == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width set in onMeasure is at least the widest line plus padding, so tips wrap at the
        // same points as they did there.
        int lineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > lineWidth) {
                y += lineHeight + mSpacing;
                x = 0;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            child.layout(left, y, left + w, y + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
