/*
 * Shows the signed-in user's saved goods as a paged list whose rows can be swiped open to delete
 * them. loadData takes the current time in seconds and fetches page 1, and onLoadMore fetches
 * further pages through the same request. Every response goes through showList, which fills the
 * shared datas list and turns pull-up loading on or off by comparing pageNum with allPageNumber. A
 * swipe-menu tap records deletePosition and opens a confirmation dialog, and deleteCollection
 * later removes the row at that same index once the server confirms.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.adapter.base.CommonAdapter;
import com.telvivo.sztw.adapter.base.ViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.fragment.dialogfragment.DeleteCollectionDialogFragment;
import com.telvivo.sztw.model.CollectionGroupVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.swipemenulistview.SwipeMenu;
import com.telvivo.sztw.widget.swipemenulistview.SwipeMenuCreator;
import com.telvivo.sztw.widget.swipemenulistview.SwipeMenuItem;
import com.telvivo.sztw.widget.swipemenulistview.SwipeMenuListView;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectionFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {

	/**
	 * Starts with pull-from-end mode, so pulling up at the bottom calls onLoadMore; showList
	 * switches the mode after each page.
	 */
	LSwipeRefreshLayout mSwipeLayout;
	private SwipeMenuListView listView;
	private CommonAdapter<CollectionGroupVO> commAdapter;
	/**
	 * Shared by the adapter and the click and delete handlers, so list positions index straight
	 * into it.
	 */
	private List<CollectionGroupVO> datas = new ArrayList<CollectionGroupVO>();

	private int deletePosition; // 删除的位置
	/**
	 * Seconds value sent as "time" with each page request; after a successful page it is replaced
	 * by the server's "time" field.
	 */
	private long time;
	private int pageNum = 1;
	/**
	 * Taken from each successful response; pull-up loading stays enabled only while pageNum is
	 * below it.
	 */
	private int allPageNumber = 1;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_listview_swipemenu, container, false);
		return super.onCreateView(inflater, view, savedInstanceState);
	}

	@Override
	protected void initView(View rootView) {
		mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
		mSwipeLayout.setSwipeRefreshListener(this);
		// 设置下拉圆圈上的颜色，蓝色、绿色、橙色、红色
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);

		listView = (SwipeMenuListView) rootView.findViewById(R.id.listview);
		listView.setFooterDividersEnabled(false);
		listView.setFastScrollEnabled(false);
		commAdapter = new CommonAdapter<CollectionGroupVO>(getActivity(), datas, R.layout.item_my_collection) {
			@Override
			public void convert(ViewHolder helper, CollectionGroupVO item) {

				helper.setImageUrl(R.id.good_img, "https://shop.example:8989" + item.getThumbnail(), 3);
				helper.setText(R.id.name, item.getGood_name());
				int status = item.getGood_status();
				LinearLayout extra_layout =  (LinearLayout) helper.getView(R.id.extra_layout);
				TextView loss_effect_img =(TextView) helper.getView(R.id.loss_effect_img);
				TextView loss_effect_text =(TextView) helper.getView(R.id.loss_effect_text);
				// Status 1 hides all three extra views; any other status shows only
				// loss_effect_img. extra_layout and loss_effect_text are hidden in both cases, so
				// recycled rows never keep a state from an earlier item.
				if (status == 1) {
					extra_layout.setVisibility(View.GONE);
					loss_effect_img.setVisibility(View.GONE);
					loss_effect_text.setVisibility(View.GONE);
				} else {
					extra_layout.setVisibility(View.GONE);
					loss_effect_img.setVisibility(View.VISIBLE);
					loss_effect_text.setVisibility(View.GONE);
				}
			}

		};
		listView.setAdapter(commAdapter);
	}

	@Override
	protected void loadData() {
		// Milliseconds divided by 1000 gives whole seconds for the first request.
		time = new Date().getTime() / 1000;
		visibleLoading();
		getCollectionList(1);
	}

	@Override
	protected void setListener() {

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
				// The builder runs once per menu, adding a single delete item, which is why the
				// click listener only handles index 0.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(Utils.dp2px(getActivity().getApplicationContext(), 90));

				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);

			}
		};

		listView.setMenuCreator(creator);

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// Saved here because the dialog has no row position, and deleteCollection
					// reads this field to know which entry to remove.
					deletePosition = position;
					DeleteCollectionDialogFragment newFragment = DeleteCollectionDialogFragment.newInstance("提示",
							"确定要删除该收藏么？", R.style.AppCompatAlertDialogStyle);
					newFragment.show(getFragmentManager(), "dialog");
					break;
				}

				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only status-1 goods open the detail screen; taps on other rows are ignored.
				if (datas.get(position).getGood_status() == 1) {
					Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
					intent.putExtra("good_id", datas.get(position).getGood_id());
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * 获取我的收藏列表
	 * 
	 * @param tag 1：首次加载，2：加载更多
	 */
	private void getCollectionList(int tag) {
		String token = PreferencesUtils.getString(getActivity().getApplicationContext(), PreferencesUtils.KEY_TOKEN);
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("pageNum", pageNum);
		params.put("time", time + "");
		// tag is captured by the callback, so the same callback either replaces or appends rows
		// depending on which call started the request.
		Communications.stringGetRequest(true, params, "https://shop.example:8989/user/get_follow_good_list", getClass().getSimpleName(), new RequestCallBack() {
			public void onResponse(JSONObject response) {
				inVisibleLoading();
				// Any key other than 1 leaves collections empty. A first load then shows the
				// no-data view, and a load-more appends nothing.
				int key = JSONUtil.getInt(response, "key");
				ArrayList<CollectionGroupVO> collections = new ArrayList<CollectionGroupVO>();
				switch (key) {
				case 1:
					JSONArray list = JSONUtil.getJSONArray(response, "list");
					time = JSONUtil.getLong(response, "time");
					allPageNumber = JSONUtil.getInt(response, "allPageNumber");
					collections = JSONUtil.fromJson(list.toString(), new TypeToken<List<CollectionGroupVO>>() {
					}.getType());

					break;

				default:
					break;
				}
				showList(tag, collections);
			}

			public void onErrorResponse(String errorInfo) {
				mSwipeLayout.setLoading(false);
				// For example, onLoadMore raises pageNum from 2 to 3; if that request fails,
				// pageNum goes back to 2, so the next pull asks for page 3 again.
				if (tag == 2) {
					// the page was not loaded, ask for it again next time; the loaded rows stay
					pageNum--;
				} else {
					// Only a failed first load swaps the content for the no-network view; a toast
					// with the error is shown in both cases.
					visibleNoNetWork();
				}
				getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
			}

			public void onUnLogin() {
				getBaseActivity().showLoginSnackbar();
			};
		});
	}

	/**
	 * 删除收藏
	 */
	public void deleteCollection() {
		getBaseActivity().showProgress(getClass().getSimpleName());
		// Read before the request is sent, so the id matches the row the user swiped even if the
		// list changes while waiting.
		int follow_id = datas.get(deletePosition).getFollow_id();
		String token = PreferencesUtils.getString(getActivity().getApplicationContext(), PreferencesUtils.KEY_TOKEN);

		final HashMap<String, Object> params = new HashMap<>();
		Communications.stringRequestData(true, false, token, params, "https://shop.example:8989/user/follow_good/" + follow_id, Request.Method.POST, getTag(), new RequestCallBack() {
			public void onResponse(JSONObject response) {
				int key = JSONUtil.getInt(response, "key");
				switch (key) {
				case 1: {
					// 删除成功
					datas.remove(deletePosition);
					commAdapter.onDateChange(datas);
					if (datas.size() == 0) {
						visibleNoData();
					}
					break;
				}

				default:
					getBaseActivity().showTost(JSONUtil.getString(response,"message"),Toast.LENGTH_SHORT);
					break;
				}
				// Runs after either branch, so the progress indicator set up at the start of
				// deleteCollection is always closed on a response.
				getBaseActivity().dismissProgerss();
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				getBaseActivity().dismissProgerss();
				getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
			}

			@Override
			public void onUnLogin() {
				getBaseActivity().dismissProgerss();
				getBaseActivity().showLoginSnackbar();
			}

		});
	}

	private void showList(int tag, List<CollectionGroupVO> list) {
		switch (tag) {
		case 1:
			// An empty first page shows the no-data view and returns before the mode check, so the
			// pull mode stays as it was.
			if (list.size() == 0) {
				visibleNoData();
				return;
			}
			// Clearing first makes a first load replace the rows rather than append to them.
			datas.clear();
			datas.addAll(list);
			commAdapter.onDateChange(datas);
			break;
		case 2:
			// Ends the pull-up loading indicator before new rows are appended at the end.
			mSwipeLayout.setLoading(false);
			datas.addAll(list);
			commAdapter.onDateChange(datas);
			break;
		default:
			break;
		}

		// 还有更多页时允许上拉加载
		if (pageNum < allPageNumber) {
			mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);
		} else {
			mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.DISABLED);
		}
	}

	@Override
	public void onRefresh() {
		// After a 2000 ms delay it only stops the spinner and redraws the current datas; it sends
		// no request.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mSwipeLayout.setRefreshing(false);
				commAdapter.onDateChange(datas);
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		// Increments before the request, so getCollectionList sends the next page number; the
		// error callback decrements it if that page fails.
		pageNum++;
		getCollectionList(2);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

}
