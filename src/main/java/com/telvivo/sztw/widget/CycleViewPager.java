/*
 * Wraps a caller's PagerAdapter so paging wraps around: an extra page sits before the first real
 * page and another after the last, showing copies of the last and first banners. When scrolling
 * settles on one of them, the pager jumps without animation to the matching real page. A
 * single-thread scheduled task and a Handler take turns under mLock to advance the page while
 * carousel mode is on. Edge pages come from OnNewInstantiateItemListener and take their image from
 * mEdgeImgs, which notifyImageDownloaded updates and a retained fragment can keep when the host is
 * recreated.
 */
package com.telvivo.sztw.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvivo.sztw.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CycleViewPager extends ViewPager {
	private static final String TAG = "CycleViewPager";
	private static final int DEFAULT_LOADINGIMAGERESID = R.drawable.pic3;
	private static final boolean DEFAULT_SAVEDESTORYITEM = true;
	private CarouseBannerHandler mBannerHandler;
	private boolean mCarouselBanner;
	private InternalOnPageChangeListener mInternalOnPageChangeListener;
	private InternalPagerAdapter mInternalPagerAdapter;
	private ScheduledExecutorService mCarouselTask;
	/**
	 * Monitor shared by the carousel task thread and the Handler: the task waits on it after
	 * posting each message, and the Handler notifies it after a page step.
	 */
	private Object mLock;
	/**
	 * When true, built pages stay in mSavedPageMap and destroyItem does nothing; when false, they
	 * live in mPageMap and are removed on destroy.
	 */
	private boolean mSaveDestoryItem = DEFAULT_SAVEDESTORYITEM;
	private int mLoadingImageId = DEFAULT_LOADINGIMAGERESID;
	/**
	 * Slot 0 is for internal page 0, the copy of the last real page; slot 1 is for the last
	 * internal page, the copy of the first real page.
	 */
	private Drawable[] mEdgeImgs = null;
	private OnNewInstantiateItemListener mNewInstantiateItemListener;

	// 对外接口用于把抽象出的item非视图提供给用户填充数据
	public static interface OnNewInstantiateItemListener {
		/**
		 * The result is cast to View, and its ImageView with id iv_banner is looked up and filled,
		 * so the returned view must contain one.
		 */
		Object OnNewInstantiateItem(ViewGroup container);
	}

	public CycleViewPager(Context context) {
		this(context, null);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLock = new Object();
		init();
		initLoadingImage();
	}

	private void init() {
		mBannerHandler = new CarouseBannerHandler();
		mCarouselTask = Executors.newScheduledThreadPool(1);
		// After a 1000 ms start delay, each run posts a message and then blocks in wait() until
		// the Handler has stepped the page. With a fixed delay, the next 1500 ms interval only
		// starts when that wait ends. While carousel mode is off, the thread stays blocked until a
		// later handled message wakes it.
		mCarouselTask.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (mLock) {
						Log.i(TAG, "scheduleWithFixedDelay------------>" + mCarouselBanner);
						mBannerHandler.obtainMessage().sendToTarget();
						mLock.wait();
					}
				} catch (Exception ex) {
					// shutdownNow interrupts the waiting thread, so the InterruptedException lands
					// here and that run ends.
					Log.e(TAG, ex.getMessage());
				}
			}
		}, 1000, 1500, TimeUnit.MILLISECONDS);
	}

	public void carouselBanner(boolean carouselBanner) {
		mCarouselBanner = carouselBanner;
		if (mCarouselBanner) {
			notifyCarouselBanner();
		}
	}

	public void notifyCarouselBanner() {
		// The posted message both steps the page at once and, through the Handler's notifyAll,
		// wakes the blocked task.
		mCarouselBanner = true;
		mBannerHandler.obtainMessage().sendToTarget();
	}

	public void notifyShutdownCarouselTask() {
		if (mCarouselTask != null) {
			// Interrupts the run that is waiting; after shutdown no further runs are scheduled.
			mCarouselTask.shutdownNow();
		}
	}
	
	public void setLoadingImageResource(int resId) {
		if(mLoadingImageId != resId) {
			mLoadingImageId = resId;
			// Clearing the array lets initLoadingImage rebuild both slots from the new resource,
			// which drops any image set by notifyImageDownloaded.
			mEdgeImgs = null;
			initLoadingImage();
		}
	}
	
	public void setLoadingImageDrawable(Drawable drawable) {
		
	}
	
	private void initLoadingImage() {
		if(mEdgeImgs == null) {
			mEdgeImgs = new Drawable[] {
					getResources().getDrawable(mLoadingImageId),
					getResources().getDrawable(mLoadingImageId)
			};
		}
	}
	
	/**
	 * pos is a real-page index, and setAdapter must have run first. Only the first and last real
	 * pages have copies. With 3 real pages (5 internal), pos 0 fills slot 1 and updates internal
	 * page 4, and pos 2 (5 - 3) fills slot 0 and updates internal page 0.
	 */
	public void notifyImageDownloaded(int pos, Drawable image) {
		if(mEdgeImgs != null) {
			int internalPageCount = mInternalPagerAdapter.getCount();
			
			if (pos == 0 || pos == internalPageCount - 3) {
				mEdgeImgs[pos == 0 ? 1 : 0] = image;
				int edgePageIndex;
				if(pos == 0) {
					edgePageIndex = internalPageCount - 1;
				} else {
					edgePageIndex = 0;
				}
				// An edge page already built shows the new image at once; one built later takes it
				// from mEdgeImgs.
				Object edgePage;
				if(mSaveDestoryItem) {
					edgePage = mInternalPagerAdapter.mSavedPageMap.get(edgePageIndex);
				} else {
					edgePage = mInternalPagerAdapter.mPageMap.get(edgePageIndex);
				}
				if(edgePage != null) {
					((ImageView)((View)edgePage).findViewById(R.id.iv_banner)).setImageDrawable(image);
				}
				
				mInternalPagerAdapter.notifyDataSetChanged();
			}		
		}
	}
	
	public void setOnNewInstantiateItemListener(OnNewInstantiateItemListener listener) {
		mNewInstantiateItemListener = listener;
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		mInternalPagerAdapter = new InternalPagerAdapter(adapter);
		super.setAdapter(mInternalPagerAdapter);
	}

	@Override
	public void addOnPageChangeListener(OnPageChangeListener listener) {
		// The wrapper also performs the edge jump, so the jump only runs once a listener is set
		// through one of these methods.
		mInternalOnPageChangeListener = new InternalOnPageChangeListener(listener);
		super.addOnPageChangeListener(mInternalOnPageChangeListener);
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mInternalOnPageChangeListener = new InternalOnPageChangeListener(listener);
		super.setOnPageChangeListener(mInternalOnPageChangeListener);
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
			// Maps internal to real positions: with 3 real pages, internal 0 to 4 report 2, 0, 1,
			// 2, 0.
			mOutOnPageChangeListener.onPageSelected(position == 0 ? mInternalPagerAdapter.mOutAdapter.getCount() - 1
					: (position == mInternalPagerAdapter.getCount() - 1 ? 0 : position - 1));
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Waiting for idle lets the swipe onto a copy finish before the jump swaps in the real
			// page with the same banner. With 5 internal pages, resting on 0 moves to 3, and
			// resting on 4 moves to 1.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// 当前位置
				int currentPageIndex = CycleViewPager.this.getCurrentItem();
				int mInternalCount = mInternalPagerAdapter.getCount();
				// 如果移动到首页
				if (currentPageIndex == 0) {
					CycleViewPager.this.setCurrentItem(mInternalCount - 2, false);
				} else if (currentPageIndex == mInternalCount - 1) {
					CycleViewPager.this.setCurrentItem(1, false);
				}
			}

			mOutOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}


	private class InternalPagerAdapter extends PagerAdapter {
		private PagerAdapter mOutAdapter;
		private Map<Integer, Object> mSavedPageMap = new HashMap<Integer, Object>();
		private Map<Integer, Object> mPageMap = new HashMap<Integer, Object>();
		
		public InternalPagerAdapter(PagerAdapter adapter) {
			this.mOutAdapter = adapter;
		}

		@Override
		public int getCount() {
			// Real pages occupy internal positions 1 to count, with the copies at 0 and count + 1.
			return mOutAdapter.getCount() + 2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if(!mSaveDestoryItem) {
				// 首尾Page不属于外部Adapter
				if (position != 0 && position != getCount() - 1) {
					// Shifts back to the caller's index, matching the +1 offset used when the page
					// was built.
					mOutAdapter.destroyItem(container, position - 1, object);				
				}
				
				mPageMap.remove(position);
				if(object != null) {
					container.removeView((View) object);
				}
			}
		}

		/**
		 * 默认情况下，保存已经初始化的View，也可以删除掉不用的销毁。
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			boolean outPagePos = (position == 0  || position == getCount() - 1) ? false : true;
			Object obj = null;
			
			// OnNewInstantiateItemListener#OnNewInstantiateItem用于让用户填充抽象数据
			if(mSaveDestoryItem) {
				// In save mode each position is built and added to the container once; later
				// requests return the stored object.
				if(!mSavedPageMap.containsKey(position)) {
					// Real pages come from the caller's adapter at position - 1, and edge pages
					// come from the listener.
					if(outPagePos) {
						// 对于非首尾Page，使用外部Item填充即可
						obj = mOutAdapter.instantiateItem(container, position - 1);
					} else {
						// 对于首尾Page，则使用新的抽象Item填充
						obj = mSavedPageMap.get(position);
						if(obj == null && mNewInstantiateItemListener != null) {
							obj = mNewInstantiateItemListener.OnNewInstantiateItem(container);
						}
						
						// Position 0 reads slot 0 and the last position slot 1, so an edge page
						// built after a download already shows that image.
						if(obj != null && mEdgeImgs != null) {
							((ImageView)((View)obj).findViewById(R.id.iv_banner))
										.setImageDrawable(mEdgeImgs[position == 0 ? 0 : 1]);
						}
					}
					
					mSavedPageMap.put(position, obj);
					container.addView((View) obj, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				} else {
					obj = mSavedPageMap.get(position);
				}
			} else {
				if(outPagePos) {
					obj = mOutAdapter.instantiateItem(container, position - 1);
				} else {
					obj = mPageMap.get(position);
					if(obj == null && mNewInstantiateItemListener != null) {
						obj = mNewInstantiateItemListener.OnNewInstantiateItem(container);
					}
					
					if(obj != null) {
						((ImageView)((View)obj).findViewById(R.id.iv_banner))
									.setImageDrawable(mEdgeImgs[position == 0 ? 0 : 1]);
					}
				}
				
				mPageMap.put(position, obj);
				container.addView((View) obj, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			
			return obj;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The caller's adapter also judges the edge views the listener returns, so its check
			// must accept them.
			return mOutAdapter.isViewFromObject(view, object);
		}
	}

	private class CarouseBannerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage------------>" + mCarouselBanner);
			if (mCarouselBanner && mInternalPagerAdapter != null) {
				// The modulo wraps past the last internal page: with 5 internal pages, 4 steps to
				// 0.
				setCurrentItem((getCurrentItem() + 1) % mInternalPagerAdapter.getCount());
				synchronized (mLock) {
					// Releases the carousel task waiting in run(); this only happens when a step
					// was taken.
					mLock.notifyAll();
				}
			}
		}
	}

	/**
	 * 用于保存mEdgeImgs缓存数据
	 */
	public static class RetainFragment extends Fragment {
		Object mObject = null;

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// retain this fragment
			setRetainInstance(true);
		}

		public Object getObject() {
			return mObject;
		}

		public void setObject(Object obj) {
			this.mObject = obj;
		}
	}
	
	// 保存数据
	public void saveInstanceState(FragmentManager fragmentManager) {
		// Stores the array reference itself, so later slot updates by notifyImageDownloaded are
		// seen through the fragment.
		RetainFragment retainFragment = findOrCreateRetainFragment(fragmentManager);
		retainFragment.setObject(mEdgeImgs);
	}

	// 用于初始化数据
	public void restoreInstanceState(FragmentManager fragmentManager) {
		RetainFragment retainFragment = findOrCreateRetainFragment(fragmentManager);
		// This local shadows the field; this.mEdgeImgs below is the field.
		Drawable[] mEdgeImgs = (Drawable[]) retainFragment.getObject();
		// If nothing is retained yet, the view's own array is built if missing and handed to the
		// fragment. Otherwise the retained images replace the current ones.
		if (mEdgeImgs == null) {
			initLoadingImage();
			retainFragment.setObject(this.mEdgeImgs);
		} else {
			this.mEdgeImgs = mEdgeImgs;
		}
	}

	// 获取保存数据的Fragment
	private static RetainFragment findOrCreateRetainFragment(FragmentManager fragmentManager) {
		RetainFragment mRetainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (mRetainFragment == null) {
			mRetainFragment = new RetainFragment();
			// Later calls find it by the tag TAG; commitAllowingStateLoss lets the add go through
			// even after the host's state is saved.
			fragmentManager.beginTransaction().add(mRetainFragment, TAG).commitAllowingStateLoss();
		}

		return mRetainFragment;
	}
}
