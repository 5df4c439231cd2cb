/*
 * Collects a report against one post: a free-text reason plus a report type chosen on a separate
 * screen, then posts both together with the user's token. Tapping the type row starts
 * CardReportTypeActivity for a result, and onActivityResult stores the returned item in
 * mReportTypeItem and shows its text. Tapping commit runs uploadData, which reads the stored item
 * and the post id taken from the arguments. A successful reply closes the hosting activity.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CardReportTypeActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.ReportTypeItem;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardReportFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "CardReportFragment";
    private static final String KEY_CAID_ID = "cardId";
    private static final int REQUEST_REPORT_TYPE_ITEM = 1;

    private EditText et_content;
    private ViewGroup layout_report_type;
    private TextView tv_report_type;

    /**
     * Reads -1 when the bundle lacks the key; with no bundle at all, the field keeps 0.
     */
    private int mCardId;
    /**
     * Stays null until a type is picked; while it is null, uploadData sends -1 as the type id.
     */
    private ReportTypeItem mReportTypeItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            mCardId = bundle.getInt(KEY_CAID_ID, -1);
        }
    }

    public static CardReportFragment newInstance(int cardId){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CAID_ID, cardId);
        CardReportFragment fragment = new CardReportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        et_content = (EditText) view.findViewById(R.id.et_content);
        layout_report_type = (ViewGroup) view.findViewById(R.id.layout_report_type);
        layout_report_type.setOnClickListener(this);
        tv_report_type = (TextView) view.findViewById(R.id.tv_report_type);
        // The type label starts out blank and stays blank until a selection comes back.
        tv_report_type.setText("");
        Button btn_commit = (Button) view.findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.layout_report_type:// 点击选择举报类型
                Intent intent = new Intent(getActivity(), CardReportTypeActivity.class);
                // The request code lets onActivityResult recognise the reply from the type picker.
                startActivityForResult(intent, REQUEST_REPORT_TYPE_ITEM);
                break;
            case R.id.btn_commit:// 点击提交
                uploadData();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is ignored, so any earlier choice and its label remain.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case REQUEST_REPORT_TYPE_ITEM:// 举报类型的item选择
                    // The extra key is the constant that CardReportTypeFragment uses when it sets
                    // the result, so both sides must use the same name.
                    ReportTypeItem item = (ReportTypeItem) data.getSerializableExtra(CardReportTypeFragment.EXTAR_REPORT_TYPE_ITEM);
                    mReportTypeItem = item;
                    tv_report_type.setText(item != null ? item.getContent() : "");
                    break;
            }
        }
    }

    /**
     * 上传数据
     */
    private void uploadData(){
        String content = et_content.getText().toString();
        // An empty reason stops here with a toast and sends no request. The report type is not
        // checked, so it may still be unset when a request is sent.
        if (TextUtils.isEmpty(content)){
            OtherUtil.showToast(getActivity(), "举报内容为空");
        }else {
            String token = OtherUtil.getToken(getActivity());
            // Example: if no type was chosen, the form sends type_id as "-1".
            int typeId = mReportTypeItem != null ? mReportTypeItem.getId() : -1;
            Map<String, Object> map = new HashMap<>();
            // The id is turned into a string by joining it to an empty string, so every form value
            // is a string.
            map.put("type_id", "" + typeId);
            map.put("content", content);
            String url = String.format("https://forum.example:8989/user/posts/%1$d/report", mCardId);
            // POSTs the form to the report address built from mCardId. The request is tagged with
            // TAG so that onDestroy can cancel it.
            Communications.stringRequestData(true, false, token, map, url, Request.Method.POST, TAG, new RequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.LogE(TAG, "response---->" + JSONUtil.prettyPrintJsonString(1, response));
                    int key = JSONUtil.getInt(response, "key");
                    OtherUtil.showToast(getActivity(), key == 1 ? "举报成功，请等待管理员处理" : "举报失败");
                    // Only success closes the screen; after a failure the form stays filled in so
                    // the user can try again.
                    if (key == 1){
                        getActivity().finish();
                    }
                }

                @Override
                public void onErrorResponse(String error) {
                    LogUtil.LogE(TAG, "onErrorResponse---->" + error);
                    OtherUtil.showToast(getActivity(), "举报失败,请重试");
                }

                @Override
                public void onUnLogin() {
                    LogUtil.LogE(TAG, "onUnLogin---->");
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        // An answer after the screen is gone would find no activity.
        Communications.cancelRequest(TAG);
        super.onDestroy();
    }
}
