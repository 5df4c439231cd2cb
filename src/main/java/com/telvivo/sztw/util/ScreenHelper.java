/*
 * Reads the default display's metrics once into a DisplayMetrics and serves its pixel width and
 * height, usually through one lazily created shared instance.
 */
package com.telvivo.sztw.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenHelper {
	private Context mContext;
	private DisplayMetrics mDisplayMetrics;
	private static ScreenHelper sScreenHelper;
	private final static String TAG = "ScreenHelper";

	public ScreenHelper(Context context) {
		mContext = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mDisplayMetrics = mContext.getResources().getDisplayMetrics();
		wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
	}
	/**
	 * The first call's context builds the instance; later calls ignore their argument and return
	 * the same metrics.
	 */
	public static ScreenHelper getInstance(Context context){
		if(sScreenHelper==null){
			sScreenHelper=new ScreenHelper(context);
		}
		return sScreenHelper;
	}
	
	public int getScreenWidth() {
		return mDisplayMetrics.widthPixels;
	}
	
	public int getScreenHeight() {
		return mDisplayMetrics.heightPixels;
	}

}
