/*
 * Scroll view whose touch handling can be switched off and which reports each scroll as a fraction
 * of the scrollable distance. mDiffHeight, the child's height minus the view's height, is
 * refreshed on size changes and on each scroll, and the current offset is divided by it before the
 * listener is called.
 */
package com.telvivo.sztw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.util.Locale;

public class MyScrollView extends ScrollView {

	private static final String TAG = "MyScrollView";
	private boolean mHandlerTouchEvent = true;
	private int mDiffHeight = 0;
	private OnScrollChangeListener mScrollChangeListener;
	
	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// getChildAt(0) relies on the single child a ScrollView holds.
		mDiffHeight = getChildAt(0).getMeasuredHeight() - getHeight();
		Log.i(TAG, "MeasuredHeight-------->" + getMeasuredHeight() + ",Height---->" + getHeight());
		Log.i(TAG, "Child 0 MeasuredHeight-------->" + getChildAt(0).getMeasuredHeight() + ",Child 0 Height---->" + getChildAt(0).getHeight());		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When switched off, both methods return false, so the view neither scrolls nor takes
		// gestures from its children.
		return mHandlerTouchEvent ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mHandlerTouchEvent ? super.onInterceptTouchEvent(ev) : false;
	}

	public void setIsHandlerTouchEvent(boolean isHandlerTouchEvent) {
		this.mHandlerTouchEvent = isHandlerTouchEvent;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		Log.e(TAG, "onScrollChanged-------------------->x="+l+",y="+t);
		// The content may have grown or shrunk since the last size change.
		mDiffHeight = getChildAt(0).getMeasuredHeight() - getHeight();
		// Example: a 2000 px child in a 1200 px view gives 800, so offset 200 yields 0.25. This is
		// float division, so a zero difference gives NaN or infinity rather than an exception.
		float value = (float)t / mDiffHeight;
		if(mScrollChangeListener != null) {
			// Locale.US keeps a dot as the decimal separator, which Float.valueOf parses; the
			// round trip rounds the value to two decimals.
			mScrollChangeListener.onScrollChanged(l, t, oldl, oldt, Float.valueOf(String.format(Locale.US, "%.2f", value)));
		}
	}
	
	public OnScrollChangeListener getScrollChangeListener() {
		return mScrollChangeListener;
	}

	public void setScrollChangeListener(OnScrollChangeListener scrollChangeListener) {
		this.mScrollChangeListener = scrollChangeListener;
	}

	public interface OnScrollChangeListener {
		void onScrollChanged(int l, int t, int oldl, int oldt, float value);
	}
}
