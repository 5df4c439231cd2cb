/*
 * Lists unpaid orders in a vertical RecyclerView backed by the OrderLab singleton and adds an
 * options menu that edits that data. onCreate fetches the lab and enables the menu, and
 * onCreateView builds the adapter from the lab's data. onOptionsItemSelected changes the lab's
 * order list and tells the adapter which parent rows were removed.
 */
package com.telvivo.sztw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.NonPaymentAdapter;
import com.telvivo.sztw.model.OrderLab;
import com.telvivo.sztw.model.OrderParent;

import java.util.List;

/**
 * Description: 二级联动List之未付款 Fragment
 */

public class NoPaymentFragment2 extends Fragment {
    private static final String TAG = "NonPaymentFragment";

    private OrderLab mOrderLab;

    private RecyclerView mRv_nonPayment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrderLab = OrderLab.getInstance(getActivity());
        // Needed so that onCreateOptionsMenu is called and the menu items appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_order_non_payment, container, false);
        mRv_nonPayment = (RecyclerView) rootView.findViewById(R.id.rv_non_payment);
        // The adapter is built from the list returned by addTestData and also supplies the item
        // decoration added below.
        NonPaymentAdapter adapter = new NonPaymentAdapter(getActivity(), mOrderLab.addTestData());
        mRv_nonPayment.setAdapter(adapter);
        mRv_nonPayment.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRv_nonPayment.addItemDecoration(adapter.getItemDecoration());
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_exp_rv, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        NonPaymentAdapter adapter = (NonPaymentAdapter) mRv_nonPayment.getAdapter();
        List<OrderParent> orderParents = mOrderLab.getOrderParents();
        switch (id) {
            case R.id.action_remove_parent_1:
                // Nothing happens on an empty list; otherwise the data changes first, and then the
                // adapter is told that position 0 was removed.
                if (!orderParents.isEmpty()) {
                    orderParents.remove(0);
                    adapter.notifyParentItemRemoved(0);
                }
                break;
            case R.id.clear_all:
                // The range is reported before clearing because size() supplies the count. With 3
                // parents, the adapter hears that positions 0 to 2 are removed, and then the list
                // becomes empty.
                adapter.notifyParentItemRangeRemoved(0, orderParents.size());
                orderParents.clear();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
