/*
 * Shows the user's shopping cart as a paged list with swipe-to-delete, keeps a running total of
 * the checked items, and submits them for settlement. loadData stamps a seconds-based time and
 * requests page 1. Each successful response replaces that time with the server's value, and
 * showList either replaces (tag 1) or appends (tag 2) entries in the shared datas list. The
 * adapter, the price calculator, deletion, updates and settlement all read that list by position,
 * and rows write quantity and the "1"/"0" isChecked flag straight into its entries. Submitting
 * first sends one update per entry and starts settlement only when the count of "1034" replies
 * reaches the list size.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.LoginActivity;
import com.telvivo.sztw.activity.PayingActivity;
import com.telvivo.sztw.activity.ShoppingCartActivity;
import com.telvivo.sztw.adapter.base.CommonAdapter;
import com.telvivo.sztw.adapter.base.ViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.fragment.dialogfragment.DeleteGoodDialogFragment;
import com.telvivo.sztw.model.SettleResultVO;
import com.telvivo.sztw.model.ShopCarGoodVO;
import com.telvivo.sztw.util.DoubleUtil;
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

public class ShoppingCartFragment extends BaseFragment implements View.OnClickListener,
                LSwipeRefreshLayout.SwipeRefreshListener{
	private static final String TAG = "ShoppingCartFragment";
	
	/**
	 * Assigned in loadData only while the fragment is attached; the swipe menu, adapter, toasts
	 * and request methods all use it, so loadData must run first.
	 */
	private ShoppingCartActivity context;
	
	LSwipeRefreshLayout mSwipeLayout;
	
	private SwipeMenuListView listView;
	private TextView price_text;
	private CheckBox check_all;
	private Button btnSubmit;
	private CommonAdapter<ShopCarGoodVO> commAdapter;
	/**
	 * Row whose swipe delete was tapped; deleteGood reads it later, after confirmation, so it must
	 * still index the same entry in datas.
	 */
	private int deletePosition;
	
	private RelativeLayout pay_layout;
	
	private List<ShopCarGoodVO> datas = new ArrayList<ShopCarGoodVO>();
	/**
	 * 1-based page sent to the server; onLoadMore increments it before requesting, and failed
	 * load-more replies decrement it so the same page is asked for again.
	 */
	private int pageNum = 1;
	/**
	 * Used only to decide whether more pages may exist: a reply shorter than this disables pull-up
	 * loading.
	 */
	private int pageSize = 30;
	private double totalPrice;
	private int totalNum;
	/**
	 * Sent as "time" with each list request; loadData seeds it from the device clock, then each
	 * successful reply overwrites it with the server's "time".
	 */
	private long time;
	
	/**
	 * Number of update replies with key "1034" since the last submit; settlement starts when it
	 * equals datas.size().
	 */
	private int updateSize = 0;

	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_shopping_cart, container,false);
		return super.onCreateView(inflater, view, savedInstanceState);
	}
	
	@Override
	protected void initView(View rootView) {
		// 初始化SwipeRefreshLayout
		mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
		mSwipeLayout.setSwipeRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// The list starts in PULL_FROM_END mode; showList later switches between this and DISABLED
		// depending on page length.
		mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);

		listView = (SwipeMenuListView) rootView.findViewById(R.id.listview);
		listView.setFooterDividersEnabled(false);

		pay_layout = (RelativeLayout) rootView.findViewById(R.id.pay_layout);

		check_all = (CheckBox) rootView.findViewById(R.id.check_all);
		price_text = (TextView) rootView.findViewById(R.id.price_text);
		btnSubmit =  (Button) rootView.findViewById(R.id.btn_submit_shopping_cart);
		
	}
	
	@Override
	protected void loadData() {
		// Milliseconds divided by 1000, so the request carries whole seconds.
		time = new Date().getTime()/1000;
		pageNum = 1;
		if(isAdded()){
			context = (ShoppingCartActivity) getActivity();
		}
		visibleLoading();
		getShopCarList(1);
	}

	@Override
	protected void setListener() {
		btnSubmit.setOnClickListener(this);

		// Each swipe menu holds one red delete item 90 dp wide, so index 0 in the click listener
		// is always that item.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						context.getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(Utils.dp2px(context.getApplicationContext(), 90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
					case 0:
						// Deletion waits for the confirmation dialog, so only the position is
						// stored here.
						deletePosition = position;
						showAlertDialog("提示", "确定要删除该商品吗?", R.style.AppCompatAlertDialogStyle);
						break;
				}
				return false;
			}
		});
		
		check_all.setOnCheckedChangeListener(onCheckedChangeListener);
	}
	
	/**
	 * 加载Listview
	 * @param result
     */
	private void showList(List<ShopCarGoodVO> result, int tag){
		// Tag 1 replaces the list (first load or refresh) and creates the adapter on first use;
		// tag 2 appends a further page.
		switch (tag) {
			case 1:
				datas.clear();
				datas.addAll(result);
				mSwipeLayout.setRefreshing(false);
				if (commAdapter == null) {
					commAdapter = new CommonAdapter<ShopCarGoodVO>(context, datas, R.layout.item_shopping_cart) {

						@Override
						public void convert(final ViewHolder helper, final ShopCarGoodVO item) {
							CheckBox check = (CheckBox)helper.getView(R.id.check);
							RelativeLayout desc = (RelativeLayout)helper.getView(R.id.desc);
							TextView loss_effect_img = (TextView)helper.getView(R.id.loss_effect_img);
							TextView loss_effect_text = (TextView)helper.getView(R.id.loss_effect_text);

							// Only entries with good_status 1 get a checkbox, description and
							// quantity controls; any other status shows the two loss views instead
							// and is also skipped by calculatePrice and settlement.
							int status = item.getGood_status();
							if(status==1) {
								check.setVisibility(View.VISIBLE);
								desc.setVisibility(View.VISIBLE);
								loss_effect_img.setVisibility(View.GONE);
								loss_effect_text.setVisibility(View.GONE);

								helper.setImageUrl(R.id.good_img, item.getThumbnail(), 3);
								helper.setText(R.id.name, item.getGood_name());
								helper.setText(R.id.money, "" + item.getGood_price());

								final EditText num_edit = (EditText)helper.getView(R.id.num_edit);
								// The item's isNotTextChangedListener flag is raised only around
								// the programmatic setText and cleared right after; both button
								// handlers repeat the pattern.
								item.isNotTextChangedListener = true;
								num_edit.setText("" + item.getNumber());
								item.isNotTextChangedListener = false;

								helper.getView(R.id.minus_btn).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										int num = item.getNumber();
										// Quantity floors at 1: 2 becomes 1 and the total is
										// recalculated, while at 1 a toast is shown and nothing
										// changes.
										if (num > 1) {
											num--;
											item.setNumber(num);

											item.isNotTextChangedListener = true;
											num_edit.setText("" + item.getNumber());
											item.isNotTextChangedListener = false;

											calculatePrice();
										} else {
											context.showTost("行行好吧,宝贝不能再减啦...", Toast.LENGTH_SHORT);
										}
									}
								});

								helper.getView(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										int num = item.getNumber();
										// No upper bound here; the new count reaches the server
										// only when submit sends the updates.
										num++;
										item.setNumber(num);

										item.isNotTextChangedListener = true;
										num_edit.setText("" + item.getNumber());
										item.isNotTextChangedListener = false;

										calculatePrice();
									}
								});
								CheckBox checkBox = (CheckBox)helper.getView(R.id.check);
								// Installed before the checked state is restored below, so
								// restoring fires it too and writes the same value back;
								// helper.getPosition() is read at click time to find the entry.
								checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										if (datas.size() != 0) {
											String s = isChecked ? "1" : "0";
											datas.get(helper.getPosition()).setIsChecked(s);
											// Unchecking any row clears select-all with its
											// listener detached, so CheckNullGood does not run and
											// uncheck every other row.
											if (!isChecked) {
												check_all.setOnCheckedChangeListener(null);
												check_all.setChecked(false);
												check_all.setOnCheckedChangeListener(onCheckedChangeListener);
											}
											calculatePrice();
										}
									}
								});

								// getIsChecked must not be null here; "1" means checked and any
								// other value unchecked.
								if (item.getIsChecked().equals("1")) {
									checkBox.setChecked(true);
								} else {
									checkBox.setChecked(false);
								}
							} else{
								check.setVisibility(View.GONE);
								desc.setVisibility(View.GONE);
								loss_effect_img.setVisibility(View.VISIBLE);
								loss_effect_text.setVisibility(View.VISIBLE);
							}

						}
					};
					listView.setAdapter(commAdapter);
				} else {
					commAdapter.onDateChange(result);
				}
				break;

			case 2:
				// Appends and rebinds the whole list; commAdapter must already exist, which holds
				// once a tag 1 reply was shown.
				mSwipeLayout.setLoading(false);
				datas.addAll(result);
				commAdapter.onDateChange(datas);
				break;
		}
		// With pageSize 30, a page of 12 disables further loading; exactly 30 keeps pull-up on
		// even if no more entries exist.
		if(result.size() < pageSize){
			mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.DISABLED);
		}
		else{
			mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);
		}
	}
	
	/**
	 * 弹出提示框
	 * @param title
	 * @param content
     */
	private void showAlertDialog(String title, String content, int style){
		// Only shows the confirmation; deleteGood acts on deletePosition.
		DeleteGoodDialogFragment newFragment = DeleteGoodDialogFragment.newInstance(title,content,style);
		newFragment.show(getFragmentManager(), "dialog");
	}
	
	/**
	 * 请求购物车商品数据
	 * @param tag
     */
	public void getShopCarList(final int tag){
		HashMap<String, Object> params = new HashMap<String, Object>();
		String token = PreferencesUtils.getString(context.getApplicationContext(), PreferencesUtils.KEY_TOKEN);
		params.put("token", token);
		params.put("pageNum", pageNum);
		params.put("time", ""+time);
		// tag is carried into the callback to choose replace or append and whether to roll pageNum
		// back.
		Communications.stringGetRequest(true, params, "https://shop-api.example:8989/user/get_shop_carts", getClass().getSimpleName().toString(), new RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				// Success is key "1"; the server's time is stored before parsing, so the next list
				// request sends it.
				if(JSONUtil.getString(response, "key").equals("1")){
					final JSONArray list = JSONUtil.getJSONArray(response, "list");

					time = JSONUtil.getLong(response,"time");
					List<ShopCarGoodVO> result = JSONUtil.fromJson(list.toString(),
							new TypeToken<List<ShopCarGoodVO>>(){}.getType());
					showList(result, tag);
					inVisibleLoading();
				} else{
					// On a non-success key a failed load-more undoes its page increment; either
					// way the no-data view is shown.
					mSwipeLayout.stopRefresh();
					if (tag == 2) {
						pageNum--;
					}
					visibleNoData();
				}
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				mSwipeLayout.stopRefresh();
				if (tag == 2) {
					// the page was not loaded, ask for it again next time
					pageNum--;
				}
				visibleNoNetWork();
				if(!Utils.isEmpty(errorInfo)){
					context.showTost(errorInfo,  Toast.LENGTH_SHORT);
				}
				
			}

			@Override
			public void onUnLogin() {
				inVisibleLoading();
				startActivity(new Intent(context,LoginActivity.class));
			}
		});
	}
	
	/**
	 * 删除商品
	 */
	public void deleteGood(){
		getBaseActivity().showProgress(TAG);
		HashMap<String, Object> params = new HashMap<String, Object>();
		String token = PreferencesUtils.getString(context.getApplicationContext(), PreferencesUtils.KEY_TOKEN);
		params.put("token", token);
		// The cart id is read at deletePosition when the request is built.
		String url = "https://shop-api.example:8989/user/shop_carts/"+datas.get(deletePosition).getCart_id()+"/delete";
		Communications.stringRequestData(true,false,token,params, url, Request.Method.POST, getClass().getSimpleName().toString(), new RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				getBaseActivity().dismissProgerss();
				if (JSONUtil.getString(response, "key").equals("1")){
					// The entry is removed only after the server confirms; the total is then
					// recalculated.
					datas.remove(deletePosition);
					commAdapter.onDateChange(datas);
					calculatePrice();
					//更新购物车数量
					int cart_sum = MyApplication.userInfo.getCart_number();
					// Decrements the app-wide cart count by one and saves the serialized user info
					// to preferences so the new count persists.
					MyApplication.userInfo.setCart_number(--cart_sum);
					PreferencesUtils.putString(getActivity(), PreferencesUtils.KEY_USER_INFO, JSONUtil.toJson(MyApplication.userInfo).toString());
				} else{
					context.showTost("删除失败,请稍后再试...",  Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				getBaseActivity().dismissProgerss();
				if(!Utils.isEmpty(errorInfo)){
					context.showTost(errorInfo,  Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onUnLogin() {
				getBaseActivity().dismissProgerss();
				startActivity(new Intent(context, LoginActivity.class));
			}
		});
		
	}

	/**
	 * 结算商品
	 */
	private void settlement(){

		// Joins ids of entries that are checked and have status 1, e.g. ids 7 and 9 give "7,9";
		// the trailing comma is dropped, and with none an empty string is sent.
		int size = datas.size();
		StringBuilder cartIds = new StringBuilder();
		for(int i=0;i<size;i++){
			if(datas.get(i).getIsChecked().equals("1") && datas.get(i).getGood_status()==1){
				cartIds.append(datas.get(i).getCart_id()+",");
			}
		}
		if(cartIds.length()>0) {
			cartIds.deleteCharAt(cartIds.length() - 1);
		}
		getBaseActivity().showProgress(TAG);
		HashMap<String, Object> params = new HashMap<>();
		String token = PreferencesUtils.getString(getActivity(),PreferencesUtils.KEY_TOKEN);
		params.put("token", token);
		params.put("cartIds", cartIds.toString());
		Communications.stringRequestData(true, false, token, params, "https://shop-api.example:8989/user/settle_shop_carts", Request.Method.POST, getClass().getSimpleName().toString(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				getBaseActivity().dismissProgerss();
				// On success the cart count is reset to 0 and saved, "data" is parsed into the
				// "settle" extra for PayingActivity, and the host activity is finished.
				if(JSONUtil.getString(response, "key").equals("1")){
					//将购物车数量置为0
					MyApplication.userInfo.setCart_number(0);
					PreferencesUtils.putString(getActivity(), PreferencesUtils.KEY_USER_INFO, JSONUtil.toJson(MyApplication.userInfo).toString());
					SettleResultVO settle = JSONUtil.fromJson(JSONUtil.getJSONObject(response,"data").toString(),SettleResultVO.class);
					Intent intent = new Intent(getActivity(), PayingActivity.class);
					intent.putExtra("settle",settle);
					startActivity(intent);
					getActivity().finish();
				} else {
					String message = JSONUtil.getString(response, "message");
					getBaseActivity().showTost(message,Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				getBaseActivity().dismissProgerss();
				if(!Utils.isEmpty(errorInfo)){
					getBaseActivity().showTost(errorInfo,Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onUnLogin() {
				getBaseActivity().dismissProgerss();
				getBaseActivity().showLoginSnackbar();
			}
		});
	}

	/**
	 * 更新商品数量
	 * @param position
     */
	public void updateGood(final int position){
		getBaseActivity().showProgress(TAG);
		HashMap<String, Object> params = new HashMap<String, Object>();
		String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
		params.put("token", token);
		// Sends the locally edited quantity as a string.
		params.put("number", ""+datas.get(position).getNumber());
		String url = "https://shop-api.example:8989/user/shop_carts/"+datas.get(position).getCart_id()+"/update";
		Communications.stringRequestData(true, false, token, params, url, Request.Method.POST, TAG ,new RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				getBaseActivity().dismissProgerss();
				// Only key "1034" counts; the reply that brings updateSize to datas.size() starts
				// settlement, and any other reply shows a toast, so settlement does not start for
				// this submit.
				if (JSONUtil.getString(response, "key").equals("1034")){
					updateSize++;
					if(updateSize==datas.size()) {
						settlement();
					}
				} else{
					getBaseActivity().showTost("更新失败,请稍后再试...", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				getBaseActivity().dismissProgerss();
				if(!Utils.isEmpty(errorInfo)){
					getBaseActivity().showTost(errorInfo,  Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onUnLogin() {
				getBaseActivity().dismissProgerss();
				getBaseActivity().showLoginSnackbar();
			}
		});
	}
	
	/**
	 * 更新所有商品数量，全部更新后结算
	 */
	private void updateAllGood(){
		// Requires at least one checked entry, whatever its status, yet updates are then sent for
		// every entry, checked or not.
		int lenght = datas.size();
		if(lenght!=0){
			boolean ischeck = false;
			for (ShopCarGoodVO vo:datas){
				if(vo.getIsChecked().equals("1")){
					ischeck = true;
					break;
				}
			}
			if(!ischeck){
				getBaseActivity().showTost("请勾选相关商品", Toast.LENGTH_SHORT);
				return;
			}
			getBaseActivity().dismissProgerss();
			// Reset before the loop so replies from an earlier submit don't count toward this one.
			updateSize=0;
			for (int i=0;i<lenght;i++){
				updateGood(i);
			}
		}
		else
			getBaseActivity().showTost("没有商品", Toast.LENGTH_SHORT);
	}
	
	/**
	 * 计算价格
	 */
	private void calculatePrice(){
		// Sums number × price over checked entries with status 1 via DoubleUtil.add; totalNum
		// counts entries, not units, e.g. 2 × 10.5 and 1 × 3.0 give 24.0 and "(2)".
		totalPrice = 0;
		totalNum=0;
		for (int i=0;i<datas.size();i++){
			ShopCarGoodVO bean=datas.get(i);
			if(bean.getIsChecked().equals("1")){
				if(bean.getGood_status()!=1)
					continue;
				totalPrice = DoubleUtil.add(totalPrice,bean.getNumber()*bean.getGood_price());
				totalNum++;
			}
		}
		price_text.setText("\u00a5"+totalPrice);
		btnSubmit.setText("结算（"+totalNum+"）");
	}
	
	/**
	 * 全部商品勾选
	 */
	private void CheckAllGood(){
		// Marks every entry, including ones without status 1, then rebinds the rows so their
		// checkboxes follow.
		for (int i=0;i<datas.size();i++){
			datas.get(i).setIsChecked("1");
		}
		commAdapter.onDateChange(datas);
	}
	
	/**
	 * 全部商品取消勾选
	 */
	private void CheckNullGood(){
		// Clears every entry's flag, then rebinds the rows.
		for (int i=0;i<datas.size();i++){
			datas.get(i).setIsChecked("0");
		}
		commAdapter.onDateChange(datas);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.btn_submit_shopping_cart:
				updateAllGood();
				break;

		}
	}
	
	/**
	 * Kept in a field so row listeners can detach and reattach it while unchecking select-all.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// With an empty list select-all is forced back off, and no entries are changed.
			if(datas.size()==0){
				check_all.setChecked(false);
			}
			else{
				if(isChecked){
					CheckAllGood();
				}
				else{
					CheckNullGood();
				}
				calculatePrice();
			}
		}
	};

	@Override
	public void onRefresh() {
		// Clears the list and restarts from page 1; the tag 1 reply repopulates it.
		datas.clear();
		pageNum = 1;
		getShopCarList(1);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; the callback decrements it again if the page fails to
		// load.
		pageNum++;
		getShopCarList(2);
	}
}
