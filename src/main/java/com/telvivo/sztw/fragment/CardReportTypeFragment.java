/*
 * Lists the report types fetched from the server and hands the tapped one back to the caller as an
 * activity result. loadData requests the list and appends the parsed items to the adapter built in
 * initView. A tap wraps the item under EXTAR_REPORT_TYPE_ITEM, sets RESULT_OK on the host activity
 * and finishes it. CardReportFragment reads that result in onActivityResult.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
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
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.ReportType;
import com.telvivo.sztw.model.ReportTypeItem;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class CardReportTypeFragment extends BaseFragment{
    /**
     * Public so that the receiving fragment can read the extra under the same key.
     */
    public static final String EXTAR_REPORT_TYPE_ITEM = "report_type_item";
    private static final String TAG = "CardReportTypeFragment";
    private RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_recyclerview, container, false);
        return super.onCreateView(inflater, root, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The loading view is shown before the base class setup runs.
        visibleLoading();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        BaseAdapter adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_report_type, parent, false)
                , new BaseViewHolder.Callbacks2() {
                    @Override
                    public void bind(BaseViewHolder viewHolder, Object item) {
                        if (item == null || !(item instanceof ReportTypeItem))
                            return;
                        ReportTypeItem reportTypeItem = (ReportTypeItem) item;
                        String type = reportTypeItem.getContent();
                        viewHolder.setText(R.id.tv_report_type, type);
                    }

                    @Override
                    public void onItemClick(BaseViewHolder viewHolder, View convertView, int position) {
                        // The cast assumes every row is a ReportTypeItem, which holds here because
                        // loadData adds only those.
                        ReportTypeItem item = (ReportTypeItem) getData().get(position);

                        Intent intent = new Intent();
                        // The receiving fragment reads the item back with getSerializableExtra.
                        intent.putExtra(EXTAR_REPORT_TYPE_ITEM, item);
                        // The result is set before finish so that it reaches the caller's
                        // onActivityResult.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                });
            }

            @Override
            protected void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Rows other than the first receive no offset from this override.
                int position = parent.getChildAdapterPosition(view);
                if (position == 0){// 第一行要有额外的顶部间距
                    outRect.set(0,
                            view.getResources().getDimensionPixelSize(R.dimen.item_divider_height_big), 0, 0);
                }
            }
        };
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(adapter.getItemDecoration());
    }

    @Override
    protected void loadData() {
        Communications.stringRequestGet(false, false, null, "https://forum.example:8989/report", TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.LogE(TAG, "response---->" + JSONUtil.prettyPrintJsonString(1, response));
                int key = JSONUtil.getInt(response, "key");
                if (key == 1){
                    // The whole response is mapped onto ReportType, and its list array becomes the
                    // rows.
                    ReportType reportType = JSONUtil.getGson().fromJson(response.toString(), ReportType.class);
                    ReportTypeItem[] list = reportType.getList();
                    BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
                    // Rows are appended to whatever the adapter already holds.
                    adapter.addData(BaseAdapter.AddType.LASE, Arrays.asList(list));
                    inVisibleLoading();
                }else {
                    // Any key other than 1 shows the no-data view.
                    visibleNoData();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                LogUtil.LogE(TAG, "onErrorResponse---->" + error);
                visibleNoNetWork();
            }

            @Override
            public void onUnLogin() {
                // Nothing else happens here; the loading view stays as it is.
                LogUtil.LogE(TAG, "onUnLogin---->");
            }
        });
    }
}
