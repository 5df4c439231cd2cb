/*
 * Shows a popup over a translucent black background and dismisses it when a press lands on the
 * popup's layout but outside the menu view inside it. The layout's touch listener compares the raw
 * press point with the menu's on-screen bounds.
 */
package com.telvivo.sztw.widget;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.telvivo.sztw.R;

public class MyPopupWindow extends PopupWindow implements View.OnTouchListener {
	private static final String TAG = "MyPopupWindow";
	private Rect menuRect = new Rect();
	private View mMenuLayout, mMenu;

	public MyPopupWindow(View menuLayout, View menu, int width, int height) {
		super(menuLayout, width, height);
		mMenuLayout = menuLayout;
		mMenu = menu;
		init();
	}

	private void init() {
		mMenuLayout.setOnTouchListener(this);
		setBackgroundDrawable(new ColorDrawable(0x66000000));
		setAnimationStyle(R.style.PopupWindowAnimStyle);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.e(TAG, "menuViewWidth---->" + mMenuLayout.getWidth() + "menuViewHeight----->" + mMenuLayout.getHeight());
		Log.e(TAG, "menuWidth---------->" + mMenu.getWidth() + ",menuHeight------>" + mMenu.getHeight());
		int action = event.getAction();
		// Only the press decides. getRawX/getRawY and getLocationOnScreen both use screen
		// coordinates, so the point and the rectangle compare directly.
		if (action == MotionEvent.ACTION_DOWN) {
			int touchX = (int) event.getRawX();
			int touchY = (int) event.getRawY();
			int[] location = new int[2];
			mMenu.getLocationOnScreen(location);
			
			Log.i(TAG, "touchX---->" + touchX + ",touchY---->" + touchY);
			Log.e(TAG, "locationX--->" + location[0] + ",locationY--->" + location[1]);
			
			menuRect.set(location[0], location[1], location[0] + mMenu.getWidth(), location[1] + mMenu.getHeight());
			if(!menuRect.contains(touchX, touchY)) {
				dismiss();
			}
		}
		
		// Returning true consumes every event that reaches this listener, inside the menu or not.
		return true;
	}
}
