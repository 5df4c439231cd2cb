/*
 * Shows the discovery detail list: a vertical RecyclerView whose adapter builds one
 * DiscoveryDetailViewHolder row per item. initView must run before loadData, since loadData hands
 * the items from the TestLab singleton to the adapter that initView creates.
 */
package com.telvivo.sztw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.adapter.viewholder.DiscoveryDetailViewHolder;
import com.telvivo.sztw.model.TestLab;

/**
 * 发现一览详情: the rows of TestLab.getDiscoveryDetailItems, one DiscoveryDetailViewHolder each.
 */
public class DiscoveryDetailFragment extends BaseFragment {
    private static final String TAG = "DiscoveryDetailFragment";

    private RecyclerView mRecyclerView;
    private BaseAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shared recycler layout is inflated without attaching it, and the super call receives
        // it as the root, so that method decides which view is returned.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recyclerview, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The anonymous adapter only supplies the row holder; binding each item to its row is left
        // to DiscoveryDetailViewHolder.
        mAdapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new DiscoveryDetailViewHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_discovery_detail, parent, false));
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void loadData() {
        // The whole list is replaced in one call; nothing is paged or fetched from the network.
        mAdapter.setData(TestLab.getInstance().getDiscoveryDetailItems());
    }
}
