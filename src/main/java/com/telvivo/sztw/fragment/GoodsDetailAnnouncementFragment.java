/*
 * Shows one group's goods detail, read from the host activity's "group_id" extra: banner images
 * with dot indicators, issue numbers, the winner's details when the announced flag is set, and a
 * paged list of purchase records. loadData starts two independent requests, the goods detail and
 * page 1 of the buy records, and the loading view is hidden only once both success callbacks have
 * set their completion flags. Pull-to-refresh reruns loadData, while load-more raises pageNum and
 * appends the next page. The detail and record requests are tagged with TAG so that onDestroy can
 * cancel them as a group.
 */
package com.telvivo.sztw.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.GoodsAnnouncementPreviousActivity;
import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.activity.GoodsDetailImgTxtActivity;
import com.telvivo.sztw.activity.PersonalCenterOthersActivity;
import com.telvivo.sztw.activity.ShoppingCartActivity;
import com.telvivo.sztw.activity.SunOrderActivity;
import com.telvivo.sztw.adapter.base.BaseBannerAdapter;
import com.telvivo.sztw.adapter.base.CommonAdapter;
import com.telvivo.sztw.adapter.base.ViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.GoodDetailVO;
import com.telvivo.sztw.model.JoinRecodVO;
import com.telvivo.sztw.model.ShareInfoVO;
import com.telvivo.sztw.other.umeng.UmengSocialUtil;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.DialogFactory;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GoodsDetailAnnouncementFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, LSwipeRefreshLayout.SwipeRefreshListener {

	/**
	 * Argument key written by getInstance and read back in onCreate.
	 */
	public static final String ISANNOUNCED = "isAnnounced";

	private static final String TAG = "GoodsDetailFragment";
	private ViewPager mViewPager;
	private RadioGroup mDotGroup;
	/**
	 * Stays false when no arguments were supplied. It picks which of the announced or computing
	 * layouts is shown and whether the winner fields are filled.
	 */
	private boolean isAnnoinced;
	private TextView luck_number;
	private ImageView user_pic;
	private TextView win_username;
	private TextView user_join_number;
	private TextView finishTime;
	private TextView newest_number;
	private TextView number;
	private TextView goodName;
	private TextView see;
	private LSwipeRefreshLayout swipeRefreshLayout;
	private LinearLayout buy_recode_layout;
	private ListView listview;
	private CommonAdapter<JoinRecodVO> joinAdapter;
	private List<JoinRecodVO> joinRecodData = new ArrayList<>();
	/**
	 * Reset to 1 by loadData and incremented by onLoadMore. showList compares it with
	 * allPageNumber to decide whether load-more stays enabled.
	 */
	private int pageNum = 1;
	private String group_id;
	/**
	 * Set only by a successful records response, so it stays 0 until one arrives.
	 */
	private int allPageNumber;//总页数
	/**
	 * Each flag is set to true by its own success callback and is not reset in this class. After
	 * the first load, whichever response comes back first on a refresh already sees both flags
	 * true and hides the loading view.
	 */
	private boolean requestDetail = false;//请求是否完成
	private boolean requestBuyRecord = false;//请求是否完成
	/**
	 * Starts as the current Unix time in seconds, e.g. 1234567890 ms / 1000 = 1234567. After each
	 * successful records response it holds the value the server returned, and that value goes out
	 * with the next page request.
	 */
	private long time;
	/**
	 * Null until a detail response with key 1 arrives. The click handlers that need its ids skip
	 * their action while it is null.
	 */
	private GoodDetailVO bean;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu and onOptionsItemSelected below get called for this
		// fragment.
		setHasOptionsMenu(true);
		Bundle bundle = getArguments();
		if (bundle != null) {
			isAnnoinced = bundle.getBoolean(ISANNOUNCED);
		}
	}

	/**
	 * Stores the flag in the fragment arguments rather than a field, so Android restores it when
	 * it recreates the fragment.
	 */
	public static GoodsDetailAnnouncementFragment getInstance(boolean isAnnounced) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(ISANNOUNCED, isAnnounced);
		GoodsDetailAnnouncementFragment fragment = new GoodsDetailAnnouncementFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated layout is passed to BaseFragment as the container argument, and the view
		// returned is whatever the base class builds from it.
		View view = inflater.inflate(R.layout.fragment_goods_detail_announcement, container, false);
		return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
	}

	@Override
	protected void getIntentData() {
		// Read from the hosting activity's intent, not from the fragment arguments. Every request
		// URL in this class is built from it.
		group_id = getActivity().getIntent().getStringExtra("group_id");

	}

	@Override
	protected void initView(View rootView) {
		swipeRefreshLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
		swipeRefreshLayout.setSwipeRefreshListener(this);
		swipeRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		mDotGroup = (RadioGroup) rootView.findViewById(R.id.dotGroup);
		ViewGroup layout_announced = (ViewGroup) rootView.findViewById(R.id.layout_announced);
		// The announced and computing layouts are toggled oppositely, so exactly one of them is
		// visible.
		layout_announced.setVisibility(isAnnoinced ? View.VISIBLE : View.GONE);
		ViewGroup layout_computing = (ViewGroup) rootView.findViewById(R.id.layout_computing);
		layout_computing.setVisibility(isAnnoinced ? View.GONE : View.VISIBLE);
		TextView tv_announcement_state = (TextView) rootView.findViewById(R.id.tv_announcement_state);
		tv_announcement_state.setText(isAnnoinced ? getString(R.string.goods_announced) : getString(R.string.goods_countdown));
		luck_number = (TextView) rootView.findViewById(R.id.luck_number);
		user_pic = (ImageView) rootView.findViewById(R.id.user_pic);
		user_pic.setOnClickListener(this);
		win_username = (TextView) rootView.findViewById(R.id.win_username);
		user_join_number = (TextView) rootView.findViewById(R.id.user_join_number);
		see = (TextView) rootView.findViewById(R.id.see);
		finishTime = (TextView) rootView.findViewById(R.id.finishTime);
		number = (TextView) rootView.findViewById(R.id.number);
		goodName = (TextView) rootView.findViewById(R.id.goodName);
		newest_number = (TextView) rootView.findViewById(R.id.newest_number);
		TextView btn_go = (TextView) rootView.findViewById(R.id.btn_go);
		btn_go.setOnClickListener(this);
		ViewGroup layout_detail_img_txt = (ViewGroup) rootView.findViewById(R.id.layout_detail_img_txt);
		layout_detail_img_txt.setOnClickListener(this);
		ViewGroup layout_announcement_previous = (ViewGroup) rootView.findViewById(R.id.layout_announcement_previous);
		layout_announcement_previous.setOnClickListener(this);
		ViewGroup layout_sun_order = (ViewGroup) rootView.findViewById(R.id.layout_sun_order);
		layout_sun_order.setOnClickListener(this);
		buy_recode_layout = (LinearLayout) rootView.findViewById(R.id.buy_recode_layout);
		listview = (ListView) rootView.findViewById(R.id.listview);
		// The adapter is built over the same joinRecodData list that showList clears and appends
		// to. The list must therefore stay this one instance.
		joinAdapter = new CommonAdapter<JoinRecodVO>(getActivity(), joinRecodData, R.layout.item_buy_record) {
			@Override
			public void convert(ViewHolder helper, JoinRecodVO item) {
				// The record's user_pic is a relative path, so it is joined onto the API base
				// before loading.
				helper.setImageUrl(R.id.user_icon, "https://api.example:8989" + item.getUser_pic(), 1);
				helper.setText(R.id.username, item.getUsername());
				helper.setText(R.id.join_num, "参与了" + item.getNumber() + "人次");
				helper.setText(R.id.time, Utils.hSec2Date(item.getPay_time(), "yyyy-MM-dd HH:mm:ss"));
			}
		};
		listview.setAdapter(joinAdapter);
	}

	@Override
	protected void loadData() {
		pageNum = 1;
		time = new Date().getTime() / 1000;
		visibleLoading();
		getGoodDetail();
		getBuyRecord(1);
	}

	/**
	 * 获取商品详情
	 */
	private void getGoodDetail() {
		HashMap<String, Object> pamras = new HashMap<>();
		// The token is added to the parameters, and the token flag is passed as true, only when a
		// non-empty token is stored, so logged-out users still get the detail.
		String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
		Boolean requestToken = false;
		if (!Utils.isEmpty(token)) {
			requestToken = true;
			pamras.put("token", token);
		}
		Communications.stringGetRequest(requestToken, pamras, "https://api.example:8989" + "/goods/" + group_id, TAG, new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				// Key 1 means success. Any other key leaves bean as it was but still marks the
				// detail request as done.
				int key = JSONUtil.getInt(response, "key");
				switch (key) {
					case 1:
						bean = JSONUtil.fromJson(JSONUtil.getJSONObject(response, "data").toString(), GoodDetailVO.class);
						setViewData();
						break;
					default:
						break;

				}
				requestDetail = true;
				if (requestDetail && requestBuyRecord) {
					inVisibleLoading();
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				// A network error shows the no-network view and leaves requestDetail unchanged, so
				// this path alone does not hide the loading view.
				visibleNoNetWork();
			}

			@Override
			public void onUnLogin() {

			}
		});
	}

	/*参与购买记录*/
	private void getBuyRecord(final int tag) {

		HashMap<String, Object> pamras = new HashMap<>();
		pamras.put("pageNum", pageNum);
		pamras.put("time", time + "");
		Communications.stringGetRequest(false, pamras, "https://api.example:8989" + "/goods/" + group_id + "/data", TAG, new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				int key = JSONUtil.getInt(response, "key");
				// Starts empty so that a failed key still goes through showList. With tag 1 this
				// clears the list; with tag 2 nothing is added.
				List<JoinRecodVO> datas = new ArrayList<>();
				switch (key) {
					case 1:
						datas = JSONUtil.fromJson(JSONUtil.getJSONArray(response, "list").toString(), new TypeToken<List<JoinRecodVO>>() {
						}.getType());
						// The server's time replaces the local snapshot, and the next page request
						// carries it.
						time = JSONUtil.getLong(response, "time");
						allPageNumber = JSONUtil.getInt(response, "allPageNumber");
						break;
					default:
						// Only a load-more (tag 2) that gets a non-success key shows the
						// no-more-records toast. A failed refresh just ends up with an empty list.
						if (tag == 2) {
							getBaseActivity().showTost("没有更多记录了...", Toast.LENGTH_SHORT);

						}
						break;
				}
				showList(datas, tag);
				requestBuyRecord = true;
				if (requestDetail && requestBuyRecord) {
					inVisibleLoading();
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				visibleNoNetWork();
			}

			@Override
			public void onUnLogin() {

			}
		});
	}

	/**
	 * Tag 1 stops the pull-refresh indicator and replaces the contents, and tag 2 stops the
	 * load-more indicator and appends. Afterwards the swipe mode is recomputed: with pageNum 1 and
	 * allPageNumber 3 it becomes BOTH so load-more is possible, and with pageNum 3 of 3 it falls
	 * back to PULL_FROM_START. Any other tag skips both list updates.
	 */
	private void showList(List<JoinRecodVO> result, int tag) {
		switch (tag) {
			case 1:
				swipeRefreshLayout.setRefreshing(false);
				joinRecodData.clear();
				joinRecodData.addAll(result);
				joinAdapter.onDateChange(joinRecodData);
				break;
			case 2:
				swipeRefreshLayout.setLoading(false);
				joinRecodData.addAll(result);
				joinAdapter.onDateChange(joinRecodData);
				break;
		}
		// If no records response has succeeded, allPageNumber is 0, so this comparison leaves
		// load-more off.
		if (pageNum < allPageNumber) {
			swipeRefreshLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);
		} else {
			swipeRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
		}

		// The whole records section is hidden rather than showing an empty list.
		if (joinRecodData.size() == 0) {
			buy_recode_layout.setVisibility(View.GONE);
		} else {
			buy_recode_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The issue numbers, name and banner are always filled. The winner's avatar, name, join count,
	 * finish time and lucky number, plus the "see" click listener, are set only in announced mode.
	 */
	private void setViewData() {
		if (bean != null) {
			setViewPagerAdapter(bean.getGood_img());
			number.setText("第" + bean.getNumber() + "期");
			goodName.setText(bean.getGood_name());
			newest_number.setText("第" + bean.getNewest_number() + "期");
			if (isAnnoinced) {
				see.setOnClickListener(this);
				Communications.setNetImage(bean.getUser_pic(), user_pic, 1);
				win_username.setText(bean.getUsername());
				user_join_number.setText(bean.getRoot_join_number() + "人次");
				finishTime.setText(Utils.hSec2Date(bean.getFinish_time(), "yyyy-MM-dd HH:mm:ss"));
				luck_number.setText(bean.getLuck_number());
			}
		}
	}

	/**
	 * imgStr is a comma-separated list of image paths, e.g. "a.jpg,b.jpg" gives two dots with ids
	 * 0 and 1 and a banner count of 2. Dot ids equal page positions, which onPageSelected depends
	 * on. Old dots are removed first so a refresh does not stack a second set.
	 */
	private void setViewPagerAdapter(String imgStr) {

		if (imgStr != null) {
			String[] picArray = imgStr.split(",");
			mDotGroup.removeAllViews();
			for (int i = 0; i < picArray.length; i++) {
				RadioButton bu = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.dots_layout, null);
				bu.setPadding(8, 0, 0, 0);
				bu.setId(i);
				mDotGroup.addView(bu);
			}
			BannerAdapter adapter = new BannerAdapter(picArray, mViewPager, R.layout.item_banner, R.id.iv_banner);
			mViewPager.addOnPageChangeListener(this);
			adapter.notifyCarouselBanner(true);
			mViewPager.setAdapter(adapter);
			// Selects the first dot to match the adapter's initial page 0.
			mDotGroup.check(0);
		}
	}

	private void getLuckyNum(String groupId, String userId) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("pageNum", "1");
		String url = "https://api.example:8989" + "/groups/" + groupId + "/number/" + userId;
		Communications.stringGetRequest(false, params, url, getClass().getSimpleName(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				int key = JSONUtil.getInt(response, "key");
				if (key == 1) {
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {

			}

			@Override
			public void onUnLogin() {

			}
		});
	}

	/**
	 * 获取分享信息
	 *
	 * @param group_id 活动ID
	 */
	private void getShareInfo(String group_id) {
		getBaseActivity().showProgress(getClass().getSimpleName());
		HashMap<String, Object> params = new HashMap<>();
		String url = "https://api.example:8989" + "/share_group/" + group_id;
		Communications.stringGetRequest(false, params, url, getClass().getSimpleName(), new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				int key = JSONUtil.getInt(response, "key");
				if (key == 1) {
					final ShareInfoVO shareInfo = JSONUtil.fromJson(JSONUtil.getJSONObject(response, "data").toString(), ShareInfoVO.class);
					showShareDialog(shareInfo);
				} else {
					String message = JSONUtil.getString(response, "message");
					getBaseActivity().showTost("沒有获取到分享信息，请稍后再试", Toast.LENGTH_SHORT);
				}
				getBaseActivity().dismissProgerss();
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				getBaseActivity().showTost("沒有获取到分享信息，请稍后再试", Toast.LENGTH_SHORT);
				getBaseActivity().dismissProgerss();
			}

			@Override
			public void onUnLogin() {

			}
		});
	}

	/**
	 * 分享对话框
	 *
	 * @param shareInfo 分享信息
	 */
	private void showShareDialog(final ShareInfoVO shareInfo) {
		DialogFactory.showDialog(getActivity(),
				R.layout.pop_share,
				R.style.CustomDialog,
				R.style.popwin_anim_style,
				Gravity.BOTTOM,
				1f,
				0f,
				new DialogFactory.DialogListener() {
					@Override
					public void OnInitViewListener(View v, final Dialog dialog) {
						v.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.QQ, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
									@Override
									public void onResult(SHARE_MEDIA share_media) {

									}

									@Override
									public void onError(SHARE_MEDIA share_media, Throwable throwable) {

									}

									@Override
									public void onCancel(SHARE_MEDIA share_media) {

									}
								});
							}
						});

						v.findViewById(R.id.sina).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.SINA, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
									@Override
									public void onResult(SHARE_MEDIA share_media) {

									}

									@Override
									public void onError(SHARE_MEDIA share_media, Throwable throwable) {

									}

									@Override
									public void onCancel(SHARE_MEDIA share_media) {

									}
								});
							}
						});

						v.findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.WEIXIN, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
									@Override
									public void onResult(SHARE_MEDIA share_media) {

									}

									@Override
									public void onError(SHARE_MEDIA share_media, Throwable throwable) {

									}

									@Override
									public void onCancel(SHARE_MEDIA share_media) {

									}
								});
							}
						});


						v.findViewById(R.id.weixin_q).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
									@Override
									public void onResult(SHARE_MEDIA share_media) {

									}

									@Override
									public void onError(SHARE_MEDIA share_media, Throwable throwable) {

									}

									@Override
									public void onCancel(SHARE_MEDIA share_media) {

									}
								});
							}
						});

						v.findViewById(R.id.qzone).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.QZONE, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
									@Override
									public void onResult(SHARE_MEDIA share_media) {

									}

									@Override
									public void onError(SHARE_MEDIA share_media, Throwable throwable) {

									}

									@Override
									public void onCancel(SHARE_MEDIA share_media) {

									}
								});
							}
						});
					}

				});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		if (mDotGroup != null) {
			((RadioButton) mDotGroup.getChildAt(position)).toggle();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.layout_detail_img_txt:
				startActivity(new Intent(getActivity(), GoodsDetailImgTxtActivity.class));
				break;
			case R.id.layout_announcement_previous:
				if (bean == null) break;
				Intent before = new Intent(getActivity(), GoodsAnnouncementPreviousActivity.class);
				before.putExtra("good_id", bean.getGood_id());
				startActivity(before);
				break;
			case R.id.layout_sun_order:
				Intent intent = new Intent(getActivity(), SunOrderActivity.class);
				intent.putExtra("name_sunOrder", getString(R.string.goods_share_sun_order));
				startActivity(intent);
				break;
			case R.id.user_pic:
				if (bean == null) break;
				Intent other = new Intent(getActivity(), PersonalCenterOthersActivity.class);
				other.putExtra(PersonalCenterOthersActivity.EXTRA_USER_ID, bean.getUser_id());
				startActivity(other);
				break;
			case R.id.btn_go:
				if (bean == null) break;
				Intent newest_intent = new Intent(getActivity(), GoodsDetailActivity.class);
				newest_intent.putExtra("good_id", bean.getGood_id());
				startActivity(newest_intent);
				break;
		}
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onLoadMore() {
		pageNum++;
		getBuyRecord(2);
	}

	/**
	 * Banner adapter over the split image paths. Its count is the number of paths, and each path
	 * is joined onto the API base when its image is loaded.
	 */
	private class BannerAdapter extends BaseBannerAdapter {
		private String[] datas;

		public BannerAdapter(String[] datas, ViewPager viewPager, int bannerLayoutId, int imageViewId) {
			super(viewPager, bannerLayoutId, imageViewId);
			this.datas = datas;
		}

		@Override
		public int getBannerCount() {
			return datas.length;
		}

		@Override
		public void setImage(int position, ImageView banner) {
			Communications.setNetImage("https://api.example:8989" + datas[position], banner, 2);
		}

		@Override
		public void onBannerClicked(int position) {
			// A banner click only writes a log line.
			Log.e(TAG, "onBannerClicked----->" + position);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.goods_detail, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_go_shopping_cart) {
			startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// Cancels only the requests queued under TAG, which are the detail and record requests.
		// The share and lucky-number requests use the class's simple name as their tag instead.
		Communications.cancelRequest(TAG);
		super.onDestroy();
	}
}
