/*
 * Shows post search results for the keyword held by the hosting SearchResultActivity as a paged
 * list that grows as the user pulls from the bottom. loadData starts a fresh query at page 1, and
 * onLoadMore asks for the next page. Both go through searchPost, whose callback hands the parsed
 * posts to refreshList with a tag that says whether to replace (1) or append (2) the adapter's
 * data. pageNum, allPageNumber and the time snapshot are shared across these calls, and
 * refreshList uses the first two to decide whether pull-to-load stays enabled. Requests are tagged
 * with the class's simple name so that onDestroy can cancel any that are still pending.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CardDetailActivity;
import com.telvivo.sztw.activity.SearchResultActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.PostVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchPostResultFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {

	private RecyclerView recyclerView;
	private int pageNum = 1;
	private int allPageNumber = 1;
	private LSwipeRefreshLayout swipeRefreshLayout;
	private long time;
	private SearchResultActivity context;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
		super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// context is assigned before the super call, so it is already set for anything that call
		// triggers. It supplies the keyword (param) and the toast method. The cast means only a
		// SearchResultActivity can host this fragment.
		if (isAdded()) {
			context = (SearchResultActivity) getActivity();
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void loadData() {
		// The request time is taken in seconds and sent with every page request. After the first
		// successful response it is replaced by the server's time value.
		time = new Date().getTime() / 1000;
		// Resetting to page 1 undoes earlier load-more increments, so paging restarts from the
		// top.
		pageNum = 1;
		searchPost(1);
	}

	@Override
	protected void initView(View rootView) {
		visibleLoading();
		swipeRefreshLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
		swipeRefreshLayout.setSwipeRefreshListener(this);
		// Only pulling from the end is enabled at first. refreshList later turns it off once the
		// last page is reached.
		swipeRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		BaseAdapter adapter = new BaseAdapter(context) {

			@Override
			public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
				BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_card, parent, false), new BaseViewHolder.Callbacks() {

					@Override
					public void bind(BaseViewHolder holder, Object data) {
						PostVO bean = (PostVO) data;
						holder.setNetImage(R.id.iv_card_pic, bean.getImg_urls(), 3);
						holder.setText(R.id.tv_card_title, bean.getTitle());
						holder.setText(R.id.tv_card_subject, bean.getContent());

						ImageView iv_card_recommend = (ImageView) holder.getView(R.id.iv_card_recommend);
						ImageView iv_card_essence = (ImageView) holder.getView(R.id.iv_card_essence);

						// A flag equal to the string "1" shows the recommend badge and any other
						// value hides it. Setting both states means a recycled row never keeps the
						// icon from an earlier post.
						if (bean.getIs_commend().equals("1")) {
							iv_card_recommend.setVisibility(View.VISIBLE);
						} else {
							iv_card_recommend.setVisibility(View.GONE);
						}

						if (bean.getIs_essence().equals("1")) {
							iv_card_essence.setVisibility(View.VISIBLE);
						} else {
							iv_card_essence.setVisibility(View.GONE);
						}
					}

					@Override
					public void onItemClick(View view, int position) {
						PostVO bean = (PostVO) getData().get(position);
						Intent intent = new Intent(context, CardDetailActivity.class);
						// The detail screen receives the post's id under the "post_id" extra.
						intent.putExtra("post_id", bean.getId());
						startActivity(intent);
					}
				});
				return holder;
			}
		};
		recyclerView.addItemDecoration(adapter.getItemDecoration());
		recyclerView.setAdapter(adapter);
	}

	/**
	 * 搜索帖子
	 */
	private void searchPost(final int tag) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			// The keyword is URL-encoded as UTF-8 before being added. Java always supports UTF-8,
			// so the catch is not reached in practice.
			params.put("title", URLEncoder.encode(context.param, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("time", "" + time);
		params.put("pageNum", "" + pageNum);
		// The simple class name is the request tag, which matches the tag that onDestroy cancels.
		Communications.stringGetRequest(false, params, "https://api.example:8989/posts/list", getClass().getSimpleName(), new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				int key = JSONUtil.getInt(response, "key");

				ArrayList<PostVO> datas = new ArrayList<>();
				// Only key 1 counts as success. Any other key leaves datas empty: for a refresh
				// this shows the no-data view, and for a load-more it appends nothing.
				switch (key) {
				case 1:
					datas = JSONUtil.fromJson(JSONUtil.getJSONArray(response, "list").toString(), new TypeToken<List<PostVO>>() {
					}.getType());
					time = JSONUtil.getLong(response, "time");
					allPageNumber = JSONUtil.getInt(response, "allPageNumber");
					break;

				default:

					break;
				}
				refreshList(tag, datas);
				inVisibleLoading();
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setLoading(false);
				if (tag == 2) {
					// the page was not loaded, ask for it again next time
					pageNum--;
				}
				context.showTost(errorInfo, Toast.LENGTH_SHORT);
				visibleNoNetWork();
			}

			@Override
			public void onUnLogin() {

			}
		});
	}

	/**
	 * 刷新列表
	 * 
	 * @param tag
	 *            1刷新 2加载
	 * @param datas
	 */
	private void refreshList(int tag, ArrayList<PostVO> datas) {
		BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();
		switch (tag) {
		case 1:
			// An empty first page shows the no-data view and returns early. In that case the
			// refreshing indicator and the paging mode are left as they were.
			if (datas.size() == 0) {
				visibleNoData();
				return;
			}
			adapter.setData(datas);
			swipeRefreshLayout.setRefreshing(false);
			break;
		case 2:
			adapter.addItems(datas);
			swipeRefreshLayout.setLoading(false);
			break;
		default:
			break;
		}
		// 判断是否有下一页
		if (pageNum < allPageNumber) {
			// For example, after page 2 of 3 has loaded, loading stays enabled. Once pageNum
			// reaches 3 it is disabled, so no request is made beyond the last page.
			swipeRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);
		} else {
			swipeRefreshLayout.setMode(LSwipeRefreshLayout.Mode.DISABLED);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts the query with a new time and page 1.
		loadData();
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request, so searchPost sends the new value.
		pageNum++;
		searchPost(2);
	}

	@Override
	public void onDestroy() {
		// Cancels any pending search request tagged with this class's name, so its callback does
		// not run after the fragment is gone.
		Communications.cancelRequest(getClass().getSimpleName());
		super.onDestroy();
	}
}
