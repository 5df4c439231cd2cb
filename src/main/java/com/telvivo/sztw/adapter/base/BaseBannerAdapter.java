package com.telvivo.sztw.adapter.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Banner pager adapter: one page per banner, built from bannerLayoutId, whose ImageView
 * (imageViewId) subclasses fill in setImage. notifyCarouselBanner(true) turns the pager to the
 * next page every few seconds, back to the first page after the last.
 */
public abstract class BaseBannerAdapter extends PagerAdapter {

    private static final long CAROUSEL_INTERVAL_MS = 4000;

    private final ViewPager mViewPager;
    private final int mBannerLayoutId;
    private final int mImageViewId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mCarousel;

    private final Runnable mCarouselTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter current = mViewPager.getAdapter();
            if (current != null && current != BaseBannerAdapter.this) {
                // The pager shows another adapter now: this carousel ends.
                mCarousel = false;
                return;
            }
            int count = getCount();
            if (mCarousel && current != null && count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            }
            scheduleCarousel();
        }
    };

    public BaseBannerAdapter(ViewPager viewPager, int bannerLayoutId, int imageViewId) {
        mViewPager = viewPager;
        mBannerLayoutId = bannerLayoutId;
        mImageViewId = imageViewId;
        // The carousel runs only while the pager is on screen.
        mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                scheduleCarousel();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mHandler.removeCallbacks(mCarouselTask);
            }
        });
    }

    /**
     * Number of banners, one page each.
     */
    public abstract int getBannerCount();

    /**
     * Shows banner position in the page's image view.
     */
    public abstract void setImage(int position, ImageView banner);

    public abstract void onBannerClicked(int position);

    /**
     * Turns the automatic page turning on or off.
     */
    public void notifyCarouselBanner(boolean carousel) {
        mCarousel = carousel;
        scheduleCarousel();
    }

    /**
     * Stops the automatic page turning and drops its pending step.
     */
    public void notifyShutdownCarouselTask() {
        mCarousel = false;
        mHandler.removeCallbacks(mCarouselTask);
    }

    private void scheduleCarousel() {
        mHandler.removeCallbacks(mCarouselTask);
        if (mCarousel && ViewCompat.isAttachedToWindow(mViewPager)) {
            mHandler.postDelayed(mCarouselTask, CAROUSEL_INTERVAL_MS);
        }
    }

    @Override
    public int getCount() {
        return getBannerCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(mBannerLayoutId, container, false);
        ImageView banner = (ImageView) page.findViewById(mImageViewId);
        setImage(position, banner);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBannerClicked(position);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt on notifyDataSetChanged, so new banner data shows at once.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
