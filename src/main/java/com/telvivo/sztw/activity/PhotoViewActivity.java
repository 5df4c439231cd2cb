/*
 * Extends AppCompatActivity directly and reads only its two extras. onCreate normalises the list
 * and the start index, then gives the pager an adapter that creates one ImageView per page and
 * loads the image for its position. The page counter is written on start and updated on each page
 * change.
 */
package com.telvivo.sztw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.communication.Communications;

import java.util.ArrayList;

/**
 * 查看大图: the images of the extra "imgs" full screen, one per page, starting at the extra
 * "position". Tapping an image closes the viewer.
 */
public class PhotoViewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "PhotoViewActivity";

    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_IMGS = "imgs";

    private ArrayList<String> mImgs;
    private TextView mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        Intent intent = getIntent();
        mImgs = intent.getStringArrayListExtra(EXTRA_IMGS);
        // A missing list becomes empty: the pager then has no pages and the counter stays blank.
        if (mImgs == null) {
            mImgs = new ArrayList<>();
        }
        // Callers may pass -1 when the image was not found in the list; the first page is shown then.
        int position = intent.getIntExtra(EXTRA_POSITION, 0);
        // Any out-of-range index is reset too, e.g. 5 with three images opens page 0.
        if (position < 0 || position >= mImgs.size()) {
            position = 0;
        }

        mIndicator = (TextView) findViewById(R.id.tv_indicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.addOnPageChangeListener(this);
        // No smooth scroll, so the viewer opens directly on the chosen image.
        viewPager.setCurrentItem(position, false);
        // Set here as well because starting on page 0 selects no new page, so onPageSelected does
        // not fire.
        showIndicator(position);
    }

    private void showIndicator(int position) {
        // Positions are shown one-based, e.g. position 1 of four images reads "2/4".
        mIndicator.setText(mImgs.isEmpty() ? "" : (position + 1) + "/" + mImgs.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        showIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImgs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotoViewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The image for this page's position is loaded into the view after it is added.
            Communications.setNetImage(mImgs.get(position), imageView, 3);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Works because the object returned by instantiateItem is the view.
            container.removeView((View) object);
        }
    }
}
