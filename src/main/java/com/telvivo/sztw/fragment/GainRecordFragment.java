/*
 * Shows the current user's records of type "1" as a paged list with pull-to-refresh and load-more.
 * loadData and onRefresh reset to page 1 and call getJoinList with tag 1. onLoadMore advances
 * pageNum and calls it with tag 2. The response callback parses JoinOrderVO rows and passes them
 * to refreshReclyerView, which replaces or appends them. It then enables load-more only while
 * pages remain, and tapping a row opens its detail screen by group id.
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
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.ParticipationRecordDetailActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.JoinOrderVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GainRecordFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener{

    private RecyclerView recyclerView;
    LSwipeRefreshLayout mSwipeLayout;

    private int pageNum = 1;
    /**
     * Starts at 1, so before any response one page is assumed and only pull-to-refresh is offered.
     */
    private int allPageNumber = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        return super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);

    }

    @Override
    protected void initView(View rootView) {
        // Shows the loading view until the first response or login failure hides it.
        visibleLoading();

        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        // Only pull-to-refresh at first; refreshReclyerView switches to BOTH once a later page is
        // known to exist.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        final BaseAdapter adapter = new BaseAdapter(getActivity()) {

            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_participation_record_gain_record, parent, false),
                        new BaseViewHolder.Callbacks() {
                            @Override
                            public void bind(BaseViewHolder holder, Object data) {
                                JoinOrderVO bean = (JoinOrderVO) data;

                                holder.setNetImage(R.id.mall_image, bean.getThumbnail(), 3);
                                // The mall_name string resource is formatted with the record
                                // number and the goods name.
                                holder.setText(R.id.mall_name, String.format(getString(R.string.mall_name), bean.getNumber(), bean.getGood_name()));
                                holder.setText(R.id.luck_number, bean.getLuck_number());
                                holder.setText(R.id.join_num, bean.getRoot_join_number() + "人次");
                                holder.setText(R.id.finish_time, Utils.hSec2Date(bean.getFinish_time(), "yyyy-MM-dd HH:mm:ss"));
                                // Registers the R.id.main child for clicks, which arrive in
                                // onItemClick with that view.
                                holder.setItemChildViewClickListener(R.id.main);

                            }

                            @Override
                            public void onItemClick(View view, int position) {
                                // getData reads the row from the adapter's current list at the
                                // clicked position.
                                JoinOrderVO bean= (JoinOrderVO) getData(position);
                                switch (view.getId()) {
                                    case R.id.main:
                                        Intent intent = new Intent(getActivity(), ParticipationRecordDetailActivity.class);
                                        intent.putExtra("group_id", bean.getGroup_id());
                                        startActivity(intent);

                                        break;
                                }
                            }
                        });
            }

        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(adapter.getItemDecoration());


    }

    @Override
    protected void loadData() {
        // Restarts paging from the first page; tag 1 makes the result replace the current rows.
        pageNum=1;
        getJoinList(1);
    }

    private void getJoinList(final int tag) {

        HashMap<String, Object> params = new HashMap<>();

        // The saved login token, the page number as a string and the type "1" are sent as query
        // parameters.
        params.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
        params.put("pageNum", pageNum+"");
        params.put("type", "1");

        // The class's simple name is the request tag, matching the cancel call in onDestroy.
        Communications.stringGetRequest(true, params, "https://server.example:8989/user/get_join_list", getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {

                inVisibleLoading();
                int key = JSONUtil.getInt(response, "key");

                List<JoinOrderVO> list = new ArrayList<>();
                switch (key) {
                    case 1:
                        // Only a key of 1 updates the page count and parses rows; any other key
                        // passes an empty list on.
                        allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                        list = JSONUtil.fromJson(JSONUtil.getJSONArray(response, "list").toString(), new TypeToken<List<JoinOrderVO>>() {
                        }.getType());
                        break;
                }

                refreshReclyerView(tag, list);
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                // Both spinners are stopped because either a refresh or a load-more may have
                // started this request.
                mSwipeLayout.setRefreshing(false);
                mSwipeLayout.setLoading(false);
                if (tag == 2) {
                    // the page was not loaded, ask for it again next time; the loaded rows stay
                    pageNum--;
                    getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
                } else {
                    // A failed first page shows the no-data view instead of an error message.
                    visibleNoData();
                }
            }

            @Override
            public void onUnLogin() {
                inVisibleLoading();
                getBaseActivity().showLoginSnackbar();
            }
        });
    }

	/**
	 * tag 1 replaces the adapter's rows (refresh or first load), and tag 2 appends the next page.
	 */
	private void refreshReclyerView(int tag, List<JoinOrderVO> list) {
		BaseAdapter adapter = (BaseAdapter) recyclerView.getAdapter();

        switch (tag) {
            case 1:
				mSwipeLayout.setRefreshing(false);
                // An empty first page shows the no-data view and returns before the mode update,
                // leaving the current mode.
                if (list.size() == 0) {
                    visibleNoData();
                    return;
                }
                adapter.setData(list);
                break;
            case 2:
				mSwipeLayout.setLoading(false);
                adapter.addItems(list);
                break;
        }

		// Example: allPageNumber 3 and pageNum 2 gives BOTH, so the user can load page 3; after
		// page 3, 3 < 3 is false and only refresh remains.
		if (pageNum < allPageNumber) {
			mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.BOTH);

		} else {
			mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);

		}
	}

	@Override
	public void onRefresh() {
		// A refresh is a full reload from page 1 through loadData.
		loadData();

	}

	@Override
	public void onLoadMore() {
		// Advanced before the request so the next page number is sent; the error callback steps it
		// back.
		pageNum++;
		getJoinList(2);

	}

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

	@Override
	public void onDestroy() {
		// Cancels pending requests under the same tag used in getJoinList before the base class
		// tears down.
		Communications.cancelRequest(getClass().getSimpleName());
		super.onDestroy();
	}
}
