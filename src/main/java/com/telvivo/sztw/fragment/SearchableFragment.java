/*
 * Runs the search entry screen inside SearchableActivity. It lists past keywords saved in shared
 * preferences, fetches hot keywords from the server, and starts SearchResultActivity for a chosen
 * or typed keyword. The activity's searchType picks one of two preference keys and the hot-word
 * type sent to the server, so goods searches and post searches keep separate histories.
 * historyDatas is the shared history list: getSeachRecode loads it, saveSearchRecord updates and
 * persists it, the clear methods empty it, and refreshListView sorts it and pushes it to
 * historyAdapter. initView must run before any history is loaded, because refreshListView needs
 * both the adapter and the delete view.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.SearchResultActivity;
import com.telvivo.sztw.activity.SearchableActivity;
import com.telvivo.sztw.adapter.base.CommonAdapter;
import com.telvivo.sztw.adapter.base.ViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.HotTipVO;
import com.telvivo.sztw.model.SearchVO;
import com.telvivo.sztw.util.AppTypeUtil;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.searchtips.OnItemClick;
import com.telvivo.sztw.widget.searchtips.SearchTipsGroupView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchableFragment extends Fragment {

	private ListView historyListView;
	private TextView delete;
	private SearchableActivity context;
	private static final String TAG = "SearchableFragment";
	/**
	 * Cap on saved keywords. When the list is at this size, saveSearchRecord drops one entry
	 * before adding a new one.
	 */
	private final int MAX_RECODER = 10;

	private CommonAdapter<SearchVO> historyAdapter;

	private SearchTipsGroupView searchTips;

	/**
	 * Hot keyword names shown as tips. Tip clicks index into this list by position.
	 */
	private ArrayList<String> hotDatas = new ArrayList<String>();

	private TextView hot_titile;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called and can add the search action to the
		// toolbar.
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragmemt_searchable, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isAdded()) {
			context = (SearchableActivity) getActivity();
		}
		initView();
		// Goods searches use the "search_good_recode" key and hot-word type "2". Any other
		// searchType uses the post key and type "1".
		if (context.searchType.equals(AppTypeUtil.SEARCH_TYPE.SEARCH_GOOD.toString())) {
			getSeachRecode(PreferencesUtils.getString(context, "search_good_recode"));
			getHots("2");
		} else {
			getSeachRecode(PreferencesUtils.getString(context, "search_post_recode"));
			getHots("1");
		}
	}

	/**
	 * 获取热词
	 * 
	 * @param type
	 */
	private void getHots(String type) {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("type", type);
		Communications.stringGetRequest(false, paramsMap, "https://api.example:8989/get_hot_param", TAG, new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				int key = JSONUtil.getInt(response, "key");
				ArrayList<HotTipVO> datas = new ArrayList<>();
				// Key 1 renders the returned hot words. Any other key, like a failed request,
				// hides the hot-words title.
				switch (key) {
				case 1:
					datas = JSONUtil.fromJson(JSONUtil.getJSONArray(response, "list").toString(), new TypeToken<List<HotTipVO>>() {
					}.getType());
					showHots(datas);
					break;

				default:
					hot_titile.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				hot_titile.setVisibility(View.GONE);
			}

			@Override
			public void onUnLogin() {

			}
		});
	}

	/**
	 * 更新热搜
	 * 
	 * @param datas
	 */
	private void showHots(List<HotTipVO> datas) {
		// An empty list returns before the title is made visible, leaving the title in its layout
		// state.
		if (datas.size() == 0) {
			return;
		}
		for (HotTipVO bean : datas) {
			// Names are appended, so calling this again adds to the existing tips rather than
			// replacing them.
			hotDatas.add(bean.getName());
		}

		hot_titile.setVisibility(View.VISIBLE);
		searchTips.initViews(hotDatas, new OnItemClick() {

			@Override
			public void onClick(int position) {
				// Tapping a hot word goes through search, which records it in the history.
				search(hotDatas.get(position).toString());
			}
		});

	}

	private void initView() {
		View view = getView();
		hot_titile = (TextView) view.findViewById(R.id.hot_titile);

		searchTips = (SearchTipsGroupView) view.findViewById(R.id.search_tips);

		historyListView = (ListView) view.findViewById(R.id.listView);
		historyListView.setFooterDividersEnabled(false);
		historyListView.setHeaderDividersEnabled(false);
		// The adapter starts with the list object that historyDatas holds at this point. Later
		// lists are passed in through onDateChange.
		historyAdapter = new CommonAdapter<SearchVO>(context, historyDatas, R.layout.item_search_history) {

			@Override
			public void convert(ViewHolder helper, SearchVO item) {
				helper.setText(R.id.name, item.getName());
			}
		};
		historyListView.setAdapter(historyAdapter);

		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, SearchResultActivity.class);
				intent.putExtra("param", historyDatas.get(position).getName());
				intent.putExtra("SEARCH_TYPE", context.searchType);
				startActivity(intent);
			}
		});

		delete = (TextView) getView().findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears whichever history belongs to the current search type.
				if (context.searchType.equals(AppTypeUtil.SEARCH_TYPE.SEARCH_GOOD.toString())) {
					clearSearchGoodRecode();
				} else {
					clearSearchPostRecode();
				}
			}
		});
	}

	/**
	 * 开始搜索
	 * 
	 * @param param
	 */
	public void search(String param) {
		// The keyword is saved before leaving. This screen is then finished, so pressing back from
		// the results skips it.
		saveSearchRecord(param, context.searchType);
		Intent intent = new Intent(context, SearchResultActivity.class);
		intent.putExtra("param", param);
		intent.putExtra("SEARCH_TYPE", context.searchType);
		startActivity(intent);
		context.finish();
	}

	/**
	 * 搜索纪录
	 */
	private ArrayList<SearchVO> historyDatas = new ArrayList<SearchVO>();

	/**
	 * 保存搜索关键词
	 * 
	 * @param param
	 */
	private void saveSearchRecord(String param, String searchType) {
		// A repeated keyword only has its time updated to the current milliseconds; the list is
		// then saved and the method returns. For example, searching "shoes" twice keeps one entry
		// carrying the later time.
		int size = historyDatas.size();
		for (int i = 0; i < size; i++) {
			SearchVO recode = historyDatas.get(i);
			if (recode.getName().equals(param)) {
				recode.setTime("" + new Date().getTime());
				historyDatas.set(i, recode);
				String recodeStr = JSONUtil.toJson(historyDatas);
				if (searchType.equals(AppTypeUtil.SEARCH_TYPE.SEARCH_GOOD.toString())) {
					PreferencesUtils.putString(context, "search_good_recode", recodeStr);
				} else {
					PreferencesUtils.putString(context, "search_post_recode", recodeStr);
				}
				return;
			}
		}

		// With 10 entries stored, the element at the last index is removed before appending, which
		// keeps the count at 10.
		if (size == MAX_RECODER) {
			historyDatas.remove((size - 1));
		}
		SearchVO recode = new SearchVO();
		recode.setName(param);
		recode.setTime("" + new Date().getTime());

		historyDatas.add(recode);
		// The whole list is written back as JSON under the key for the given search type.
		String recodeStr = JSONUtil.toJson(historyDatas);
		if (searchType.equals(AppTypeUtil.SEARCH_TYPE.SEARCH_GOOD.toString())) {
			PreferencesUtils.putString(context, "search_good_recode", recodeStr);
		} else {
			PreferencesUtils.putString(context, "search_post_recode", recodeStr);
		}

	}

	/**
	 * 获取纪录
	 * 
	 * @param Record
	 */
	@SuppressWarnings("unchecked")
	private void getSeachRecode(String Record) {
		// An empty stored string leaves historyDatas as it is and skips the refresh.
		if (!Utils.isEmpty(Record)) {
			// The parsed list replaces the field object, so the adapter only sees it once
			// refreshListView hands it over.
			historyDatas = JSONUtil.fromJson(Record, new TypeToken<List<SearchVO>>() {
			}.getType());
			refreshListView();
		}
	}

	/**
	 * 清空搜索商品纪录
	 */
	private void clearSearchGoodRecode() {
		// Blanking the preference and emptying the list clears both the stored history and the
		// displayed history.
		PreferencesUtils.putString(context, "search_good_recode", "");
		historyDatas.clear();
		refreshListView();
	}

	/**
	 * 清空搜索帖子纪录
	 */
	private void clearSearchPostRecode() {
		PreferencesUtils.putString(context, "search_post_recode", "");
		historyDatas.clear();
		refreshListView();
	}

	private void refreshListView() {
		sortRecoder();
		historyAdapter.onDateChange(historyDatas);
		// The delete control is shown only while there is history to clear.
		if (historyDatas.size() > 0) {
			delete.setVisibility(View.VISIBLE);
		} else {
			delete.setVisibility(View.GONE);
		}
	}

	/**
	 * 排序 按时间降序排列
	 */
	protected void sortRecoder() {
		Collections.sort(historyDatas, new Comparator<SearchVO>() {
			@Override
			public int compare(SearchVO lhs, SearchVO rhs) {
				// Negating the string comparison of the stored times puts the later time first.
				return -lhs.getTime().compareTo(rhs.getTime());
			}
		});

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.searchable, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_search:
			String param = context.searchEdit.getText().toString();
			// An empty keyword shows a prompt toast and does not start a search.
			if (Utils.isEmpty(param)) {
				context.showTost("请输入搜索关键词", Toast.LENGTH_SHORT);
				return super.onOptionsItemSelected(item);
			}
			search(param);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// Cancels a pending hot-words request, which is tagged with TAG.
		Communications.cancelRequest(TAG);
		super.onDestroy();
	}
}
