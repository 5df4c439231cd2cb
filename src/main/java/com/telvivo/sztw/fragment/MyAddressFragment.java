/*
 * Lists the user's addresses with paging, swipe-to-delete and screens for adding and editing.
 * loadData fetches page 1 through getAddressList with tag 1, which replaces the rows and builds a
 * new adapter; onLoadMore bumps pageNum and fetches with tag 2, which appends. Both paths end in
 * showList, which keeps load more enabled only while pageNum is below the server's allPageNumber.
 * The shared datas list backs the adapter; the swipe menu records deletePosition before a
 * confirmation dialog, and deleteAddress removes that row once the server confirms. A successful
 * add or edit reloads from page 1.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.UpdateAddressActivity;
import com.telvivo.sztw.adapter.base.CommonAdapter;
import com.telvivo.sztw.adapter.base.ViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.fragment.dialogfragment.DeleteAddressDialogFragment;
import com.telvivo.sztw.model.AddressVO;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddressFragment extends BaseFragment implements
        LSwipeRefreshLayout.SwipeRefreshListener {
    /**
     * Rebuilt on every first-page load in showList; appended pages only rebind it.
     */
    private CommonAdapter<AddressVO> commAdapter;

    /**
     * Rows shown in the list; the adapter is given this same list, and item clicks and
     * deleteAddress index into it by position.
     */
    private List<AddressVO> datas = new ArrayList<>();

    private SwipeMenuListView listView;
    /**
     * Request codes told apart in onActivityResult; a successful result for either one reloads the
     * list.
     */
    private static final int UPDATE_ADDRESS_REQUEST = 10;
    private static final int ADD_ADDRESS_REQUEST = 11;

    @Override
    protected void getIntentData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets onCreateOptionsMenu add the add action to the menu.
        setHasOptionsMenu(true);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_listview_swipemenu, container, false);
        return super.onCreateView(inflater, view, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);

        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Starts with only load more enabled; showList sets the mode again after each page.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);
        listView = (SwipeMenuListView) rootView.findViewById(R.id.listview);
        listView.setFooterDividersEnabled(false);
        listView.setFastScrollEnabled(false);
    }

    @Override
    protected void loadData() {
        // A full load restarts paging at page 1 and uses tag 1 so the result replaces the current
        // rows.
        pageNum = 1;
        visibleLoading();
        getAddressList(1);
    }

    @Override
    protected void setListener() {
// step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Each row gets a single swipe action, a delete icon on a coloured background 90 dp
            // wide converted to pixels, so menu index 0 is delete.
            @Override
            public void create(SwipeMenu menu) {
// create "delete" item
                SwipeMenuItem actionItem = new SwipeMenuItem(getActivity().getApplicationContext());
// set item background
                actionItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
// set item width
                actionItem.setWidth(Utils.dp2px(getActivity().getApplicationContext(), 90));
// set a icon
                actionItem.setIcon(R.drawable.ic_delete);
// add to menu
                menu.addMenuItem(actionItem);

            }
        };
// set creator
        listView.setMenuCreator(creator);

// step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The row position is stored for deleteAddress before the confirmation dialog is
                // shown.
                switch (index) {
                    case 0:
                        deletePosition = position;
                        DeleteAddressDialogFragment f = DeleteAddressDialogFragment.newInstance("提示", "确定要删除该地址么？", R.style.AppCompatAlertDialogStyle);
                        f.show(getFragmentManager(), "dialog");
                        break;
                }
                return false;
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the editor with the tapped AddressVO and type update; a RESULT_OK reply
                // comes back through onActivityResult and reloads the list.
                Intent intent = new Intent(getActivity(), UpdateAddressActivity.class);
                intent.putExtra("address", datas.get(position));
                intent.putExtra("type", "update");
                startActivityForResult(intent, UPDATE_ADDRESS_REQUEST);
            }
        });
    }

    /**
     * Row chosen for deletion; set by the swipe menu and read by deleteAddress and its success
     * callback.
     */
    private int deletePosition;

    /**
     * 删除地址
     */
    public void deleteAddress() {
        // Shows progress, then posts to the address's path with an empty parameter map; every
        // callback dismisses the progress. It relies on deletePosition still naming the swiped row
        // when the response arrives.
        getBaseActivity().showProgress(getClass().getSimpleName());
        String address_id = datas.get(deletePosition).getId();
        String token = PreferencesUtils.getString(getActivity().getApplicationContext(), PreferencesUtils.KEY_TOKEN);
        HashMap<String, Object> params = new HashMap<String, Object>();
        Communications.stringRequestData(true, false, token, params, "https://api.example:8989/user/addresses/" + address_id, Request.Method.POST,
                getTag(), new RequestCallBack() {

                    @Override
                    public void onResponse(JSONObject response) {
                        int key = JSONUtil.getInt(response, "key");
                        switch (key) {
                            // Key 1 means the server deleted it, so the row is removed locally and
                            // the adapter rebound, with the empty state shown once the last row is
                            // gone. Any other key shows the server's message and leaves the list
                            // as it was.
                            case 1:
                                datas.remove(deletePosition);
                                commAdapter.onDateChange(datas);
                                if (datas.size() == 0) {
                                    visibleNoData();
                                }
                                break;
                            default:
                                getBaseActivity().showTost(JSONUtil.getString(response, "message"), Toast.LENGTH_SHORT);
                                break;
                        }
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

    /**
     * Compared with pageNum in showList to decide whether load more stays on.
     */
    private int allPageNumber;//获取所有的页数
    private int pageNum = 1;//默认当前页数

    /**
     * 获取地址list
     */
    private void getAddressList(final int tag) {
        // tag selects how showList treats the result: 1 replaces the rows, 2 appends them. The
        // request is tagged with the simple class name, which is the tag onDestroy cancels.
        String token = PreferencesUtils.getString(getActivity().getApplicationContext(), PreferencesUtils.KEY_TOKEN);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("pageNum", pageNum);
        Communications.stringGetRequest(true, params, "https://api.example:8989/user/addresses",
                getClass().getSimpleName(), new RequestCallBack() {

                    @Override
                    public void onResponse(JSONObject response) {
                        inVisibleLoading();


                        // Only key 1 fills addressList and updates allPageNumber; any other key
                        // passes an empty list, which shows the empty state for tag 1 and adds
                        // nothing for tag 2.
                        int key = JSONUtil.getInt(response, "key");
                        ArrayList<AddressVO> addressList = new ArrayList<AddressVO>();
                        switch (key) {
                            case 1:
                                JSONArray list = JSONUtil.getJSONArray(response, "list");
                                allPageNumber = JSONUtil.getInt(response, "allPageNumber");
                                addressList = JSONUtil.fromJson(list.toString(), new TypeToken<List<AddressVO>>() {
                                }.getType());
                                break;
                        }
                        showList(tag, addressList);
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        // Stops the load-more spinner. For example, failing on page 3 leaves
                        // pageNum at 2, so the next load more asks for page 3 again; for tag 1 the
                        // no-network state is shown instead.
                        mSwipeLayout.setLoading(false);
                        if (tag == 2) {
                            // the page was not loaded, ask for it again next time; the loaded rows stay
                            pageNum--;
                            getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
                        } else {
                            visibleNoNetWork();
                        }
                    }

                    @Override
                    public void onUnLogin() {
                        // Session expired: hide loading and prompt the user to log in.
                        getBaseActivity().inVisiableLoading();
                        getBaseActivity().showLoginSnackbar();
                    }

                });
    }

    /**
     * 显示listview
     */
    private void showList(final int tag, final List<AddressVO> list) {
        // First page: an empty result shows the empty state and returns before the mode update
        // below; otherwise datas is refilled and a new adapter is bound.
        switch (tag) {
            case 1:
                if (list.size() == 0) {
                    visibleNoData();
                    return;
                }
                datas.clear();
                datas.addAll(list);
                commAdapter = new CommonAdapter<AddressVO>(getActivity(), datas,
                        R.layout.item_my_address) {
                    @Override
                    public void convert(ViewHolder helper, final AddressVO item) {

                        helper.setText(R.id.name, item.getUsername());
                        helper.setText(R.id.mobile, item.getTelephone());
                        helper.setText(R.id.address, item.getDetail());
                        final ImageView default_cion = (ImageView) helper.getView(R.id.default_cion);
                        // Rows whose is_default is the string 1 get the highlight background and
                        // the default icon; the else branch sets the normal background and hides
                        // the icon, so a row view bound again for another address does not keep
                        // the default look.
                        if(item.getIs_default().equals("1")){
                            helper.getConvertView().setBackgroundColor(getResources().getColor(R.color.color_violet));
                            default_cion.setVisibility(View.VISIBLE);
                        }else{
                            helper.getConvertView().setBackgroundColor(getResources().getColor(R.color.app_color_foreground));
                            default_cion.setVisibility(View.GONE);
                        }
                    }
                };
                listView.setAdapter(commAdapter);
                break;
            case 2:
                // Later page: stop the spinner, append to the shared list and rebind.
                mSwipeLayout.setLoading(false);
                datas.addAll(list);
                commAdapter.onDateChange(datas);
                break;

        }

        // With allPageNumber 3, pageNum 2 keeps load more on, while pageNum 3 disables swiping
        // altogether.
        if (pageNum < allPageNumber) {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);
        } else {
            mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.DISABLED);
        }

    }

    LSwipeRefreshLayout mSwipeLayout;

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed add or edit reloads; a cancelled screen leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UPDATE_ADDRESS_REQUEST:
                    loadData();
                    break;
                case ADD_ADDRESS_REQUEST:
                    loadData();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 创建功能菜单
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add:
                // Opens the same editor with type add and no address extra.
                Intent intent = new Intent(getActivity(), UpdateAddressActivity.class);
                intent.putExtra("type", "add");
                startActivityForResult(intent, ADD_ADDRESS_REQUEST);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Cancels pending list requests, which are queued under the simple class name.
        Communications.cancelRequest(getClass().getSimpleName());
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Pull to refresh fetches nothing; after 2000 ms it stops the spinner and rebinds the
        // adapter to the rows already in datas.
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
        // The page counter moves forward before the request; onErrorResponse moves it back if that
        // page fails.
        pageNum++;
        getAddressList(2);
    }

}
