package com.telvivo.sztw.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its background, icon and width in pixels.
 */
public class SwipeMenuItem {

    private Drawable mBackground;
    private int mIcon;
    private int mWidth;

    /**
     * A button 90dp wide until setWidth says otherwise.
     */
    public SwipeMenuItem(Context context) {
        mWidth = (int) (90 * context.getResources().getDisplayMetrics().density);
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    /**
     * Drawable resource shown in the middle of the button.
     */
    public void setIcon(int icon) {
        mIcon = icon;
    }

    /**
     * Width of the button in pixels.
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    Drawable getBackground() {
        return mBackground;
    }

    int getIcon() {
        return mIcon;
    }

    int getWidth() {
        return mWidth;
    }
}
