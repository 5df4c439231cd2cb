/*
 * Loads one group's participation detail with the stored token and shows the goods summary plus
 * the purchases grouped by payment time. getIntentData takes group_id from the host activity's
 * intent, initView shows the loading state and binds views, and loadData calls getDetail. A
 * successful response fills joinOrder and a record list. showBuyRecoder groups the records into
 * rows, each holding a nested grid of lucky numbers, and setViewData fills the header from
 * joinOrder. Requests are tagged with the class's simple name so onDestroy can cancel them.
 */
package com.telvivo.sztw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.CommonAdapter;
import com.telvivo.sztw.adapter.ViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.BuyRecord;
import com.telvivo.sztw.model.JoinOrderVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.NoScrollListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 参与记录详情
 *
 */
public class ParticipationRecordDetailFragment extends BaseFragment {

    private String group_id;
    /**
     * Parsed from the response's "data" object; it stays null until a successful response arrives,
     * which setViewData guards against.
     */
    private JoinOrderVO joinOrder;

    private ImageView good_img;
    private TextView title;
    private TextView luck_num;
    private TextView join_num;
    private TextView time;

    private LinearLayout join_recode_layout;
    private TextView join_all_num;
    private NoScrollListView listview;

    /**
     * Rows for the outer list, one per distinct pay_time; showBuyRecoder appends to it.
     */
    private List<BuyRecord> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_join_detail, container, false);
        return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
    }

    @Override
    protected void getIntentData() {
        // Assumes the activity's intent carries extras with a "group_id" string; it is read before
        // getDetail builds the URL from it.
        group_id = getActivity().getIntent().getExtras().getString("group_id");
    }

    @Override
    protected void initView(View rootView) {
        // The loading view stays until a response, an error or the login prompt replaces it.
        visibleLoading();
        good_img = (ImageView) rootView.findViewById(R.id.good_img);
        title = (TextView) rootView.findViewById(R.id.title);
        luck_num = (TextView) rootView.findViewById(R.id.luck_num);
        join_num = (TextView) rootView.findViewById(R.id.join_num);
        time = (TextView) rootView.findViewById(R.id.time);
        join_recode_layout = (LinearLayout) rootView.findViewById(R.id.join_recode_layout);
        join_all_num = (TextView) rootView.findViewById(R.id.join_all_num);
        listview = (NoScrollListView) rootView.findViewById(R.id.listview);
    }

    @Override
    protected void loadData() {
        getDetail();
    }


    private void getDetail() {
        HashMap<String, Object> params = new HashMap<>();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        params.put("token", token);
        String url = "https://shop.example:8989/user/groups/" + group_id + "/join";
        // Requests are tagged with this class's simple name, the same tag onDestroy cancels.
        Communications.stringGetRequest(true, params, url, this.getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                inVisibleLoading();
                // key is compared as the string "1"; any other value only hides the loading view
                // and shows no data.
                if (JSONUtil.getString(response, "key").equals("1")) {
                    joinOrder = JSONUtil.fromJson(JSONUtil.getJSONObject(response,"data").toString(), JoinOrderVO.class);
                    ArrayList<BuyRecord> records = JSONUtil.fromJson(JSONUtil.getJSONArray(response, "list").toString(), new TypeToken<List<BuyRecord>>() {
                    }.getType());
                    showBuyRecoder(records);
                    setViewData();
                }

            }

            @Override
            public void onErrorResponse(String errorInfo) {
                // Errors switch to the no-network view; a toast is added only when the error text
                // is non-empty.
                visibleNoNetWork();
                if (!Utils.isEmpty(errorInfo))
                    getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
            }

            @Override
            public void onUnLogin() {
                inVisibleLoading();
                // When not logged in, the loading view is hidden and a login prompt is offered
                // instead of data.
                getBaseActivity().showLoginSnackbar();
            }
        });
    }

    private void setViewData() {
        if(joinOrder!=null){
            Communications.setNetImage(joinOrder.getThumbnail(), good_img,3);
            title.setText(joinOrder.getGood_name());
            luck_num.setText(joinOrder.getLuck_number());
            join_num.setText(joinOrder.getUser_join_number() + "人次");
            time.setText(Utils.hSec2Date(joinOrder.getFinish_time(), "yyyy-MM-dd HH:mm:ss"));
            // The same user_join_number feeds both the header count and this summary line.
            join_all_num.setText("本期您共购买了" + joinOrder.getUser_join_number() + "人次");
        }
    }

    /**
     * Groups records by pay_time through a HashMap, so rows follow the map's key order, not
     * necessarily the response order. For pay times A, B, A the list gets two rows: A holds two
     * records and shows "2人次", and B holds one.
     */
    private void showBuyRecoder(ArrayList<BuyRecord> records) {
        if (records != null) {
            Map<String, List<BuyRecord>> mapList = new HashMap<>();

            for (BuyRecord bean : records) {
                if (mapList.containsKey(bean.getPay_time())) {
                    List<BuyRecord> syn = mapList.get(bean.getPay_time());
                    syn.add(bean);
                } else {
                    List<BuyRecord> syns = new ArrayList<>();
                    syns.add(bean);
                    mapList.put(bean.getPay_time(), syns);
                }
            }


            Set<String> keys = mapList.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String pay_time = it.next();
                // Each row is a new BuyRecord carrying only pay_time and the records grouped under
                // it.
                BuyRecord bean = new BuyRecord();
                bean.setPay_time(pay_time);
                bean.setList(mapList.get(pay_time));
                list.add(bean);
            }

            listview.setAdapter(new CommonAdapter<BuyRecord>(getActivity(), list, R.layout.list_item_join_record) {

                @Override
                public void convert(ViewHolder helper, BuyRecord item) {
                    // The row's count is the number of records paid at that time.
                    helper.setText(R.id.join_num, item.getList().size() + "人次");
                    helper.setText(R.id.time, Utils.hSec2Date(item.getPay_time(), "yyyy-MM-dd HH:mm:ss"));

                    // The group for the grid is taken from the field list at the holder's
                    // position.
                    List<BuyRecord> luckNums = list.get(helper.getPosition()).getList();

                    GridView gridView = (GridView) helper.getView(R.id.gridview);
                    // Each row gets its own grid adapter listing one lucky number per record in
                    // the group.
                    gridView.setAdapter(new CommonAdapter<BuyRecord>(getActivity(), luckNums, R.layout.grid_item_join_record) {
                        @Override
                        public void convert(ViewHolder helper, BuyRecord item) {
                            helper.setText(R.id.luck_num, item.getLuck_number());
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Cancels requests tagged with this class's simple name before the base teardown.
        Communications.cancelRequest(getClass().getSimpleName());
        super.onDestroy();
    }
}
