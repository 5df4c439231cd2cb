/*
 * Wrap-around pager like CycleViewPager, but it inflates its edge pages from the layout and image
 * view ids given to setPageInfo and keeps every built page in mPages without destroying it. Edge
 * images come from resource ids or from bitmaps passed to nitifyPageDataChanged. That call sets a
 * one-shot flag so the next edge page handed out repaints from mEdgeBitmap. setPageInfo and
 * setAdapter must run before edge pages are built.
 */
package com.telvivo.sztw.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvivo.sztw.R;

/**
 * 循环ViewPager：首尾页根据setPageInfo设置的布局与ImageView的Id生成，
 * 中间页由外部Adapter提供。
 */
public class RecyclableViewPager extends ViewPager {
	private static final String TAG = "RecyclableViewPager";
	private static final int DEFAULT_LOADINGIMAGERESID = R.mipmap.img_image_def;
	private InternalOnPageChangeListener mInternalOnPageChangeListener;
	private InternalPagerAdapter mInternalPagerAdapter;
	private int mImageViewId;
	private int mPageLayoutId;
	/**
	 * Index 0 shows on the last internal page, the copy of the first real page, and index 1 on
	 * internal page 0, so at least two ids are needed.
	 */
	private int[] mEdgeImageResIds;
	private boolean mIsNetworkImage;
	/**
	 * Slot 0 is for internal page 0, the copy of the last real page; slot 1 is for the last
	 * internal page.
	 */
	private Bitmap[] mEdgeBitmap = new Bitmap[2];

	public RecyclableViewPager(Context context) {
		super(context);
	}

	public RecyclableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEdgeImageResIds(int... edgeImageResIds) {
		this.mIsNetworkImage = false;
		this.mEdgeImageResIds = edgeImageResIds;
	}
	
	public void setPageInfo(int pageLayoutId, int imageViewId) {
		this.mPageLayoutId = pageLayoutId;
		this.mImageViewId = imageViewId;
	}

	/**
	 * pagePosition is a real-page index, and setAdapter must have run first. With 3 real pages, 0
	 * fills slot 1 and 2 fills slot 0; other positions have no copy and are ignored.
	 */
	public void nitifyPageDataChanged(int pagePosition, Bitmap bitmap) {
		int outPageCount = mInternalPagerAdapter.mOutAdapter.getCount();
		if (pagePosition == 0 || pagePosition == outPageCount - 1) {
			mEdgeBitmap[(pagePosition == 0) ? 1 : 0] = bitmap;
			mInternalPagerAdapter.refreshEdgePage();
			mInternalPagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void addOnPageChangeListener(OnPageChangeListener listener) {
		mInternalOnPageChangeListener = new InternalOnPageChangeListener(listener);
		super.addOnPageChangeListener(mInternalOnPageChangeListener);
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mInternalOnPageChangeListener = new InternalOnPageChangeListener(listener);
		super.setOnPageChangeListener(mInternalOnPageChangeListener);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		mInternalPagerAdapter = new InternalPagerAdapter(adapter);
		super.setAdapter(mInternalPagerAdapter);
	}

	private class InternalOnPageChangeListener implements OnPageChangeListener {
		private OnPageChangeListener mOutOnPageChangeListener;

		public InternalOnPageChangeListener(OnPageChangeListener listener) {
			this.mOutOnPageChangeListener = listener;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mOutOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			// With 3 real pages, internal positions 0 to 4 report 2, 0, 1, 2, 0.
			mOutOnPageChangeListener.onPageSelected(position == 0 ? mInternalPagerAdapter.mOutAdapter.getCount() - 1
					: (position == mInternalPagerAdapter.getCount() - 1 ? 0 : position - 1));
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Once scrolling stops on a copy, a non-animated jump moves to the real page with the
			// same content: with 5 internal pages, 0 goes to 3 and 4 goes to 1.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// 当前位置
				int currentPageIndex = RecyclableViewPager.this.getCurrentItem();
				int mInternalCount = mInternalPagerAdapter.getCount();
				// 如果移动到首页
				if (currentPageIndex == 0) {
					RecyclableViewPager.this.setCurrentItem(mInternalCount - 2, false);
				} else if (currentPageIndex == mInternalCount - 1) {
					RecyclableViewPager.this.setCurrentItem(1, false);
				}
			}

			mOutOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	private class InternalPagerAdapter extends PagerAdapter {
		private PagerAdapter mOutAdapter;
		/**
		 * One-shot repaint request, cleared in instantiateItem after one edge page has been
		 * repainted.
		 */
		private boolean refreshEdgePage = false;
		private SparseArray<View> mPages = new SparseArray<View>();

		public InternalPagerAdapter(PagerAdapter adapter) {
			this.mOutAdapter = adapter;
		}

		public void refreshEdgePage() {
			this.refreshEdgePage = true;
		}

		@Override
		public int getCount() {
			return mOutAdapter.getCount() + 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check; the caller's adapter must return Views, since they are cast and
			// added to the container.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object object = null;
			// Reuses the view built earlier for this position.
			View view = mPages.get(position);
			if (view == null) { // 分两种情况，第一种首尾位置，他们需要自定义Image
				// Real pages sit at positions 1 to getCount() - 2 and map to position - 1 in the
				// caller's adapter.
				if (position >= 1 && position <= getCount() - 2) {
					object = mOutAdapter.instantiateItem(container, position - 1);
				} else {
					View newView = LayoutInflater.from(getContext()).inflate(mPageLayoutId, container, false);
					object = newView;
					//set Drawable When Image Is Asset
					if(!mIsNetworkImage && mEdgeImageResIds != null) {
						ImageView imageView = (ImageView) newView.findViewById(mImageViewId);
						// Position 0, the copy of the last real page, takes index 1, and the last
						// position takes index 0.
						imageView.setImageResource(mEdgeImageResIds[position == 0 ? 1 : 0]);
					}
				}
				container.addView((View) object);
				mPages.put(position, (View) object);
			} else {
				object = view;
			}
			
			//set Bitmap When Image Is Network
			if (position == 0 || position == getCount() - 1) { 
				// Takes the stored bitmap for this slot first, then the bitmap already in the
				// image view, and finally the decoded default resource.
				if (refreshEdgePage && object != null) {
					Log.e(TAG, "**************RefreshEdgePage*******************");
					ImageView imageView = (ImageView) ((View)object).findViewById(mImageViewId);
					Bitmap bitmap = MyImageView.getBitmapFromDrawable(imageView.getDrawable());
					if(position == 0) {
						if(mEdgeBitmap[0] == null) {
							if(bitmap == null) {
								bitmap = BitmapFactory.decodeResource(getContext().getResources(), DEFAULT_LOADINGIMAGERESID);
							}
						} else {
							bitmap = mEdgeBitmap[0];
						}
					} else {
						if(mEdgeBitmap[1] == null) {
							if(bitmap == null) {
								bitmap = BitmapFactory.decodeResource(getContext().getResources(), DEFAULT_LOADINGIMAGERESID);
							}
						} else {
							bitmap = mEdgeBitmap[1];
						}
					}
					imageView.setImageBitmap(bitmap);
					// Cleared after this single edge page, so the other edge page keeps its image
					// until the flag is set again.
					this.refreshEdgePage = false;
				}
			}

			return object;
		}
	}

}
