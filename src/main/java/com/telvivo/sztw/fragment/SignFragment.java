/*
 * Posts a check-in request when the fragment loads its data, then shows the returned points, the
 * current streak and the progress toward the full period. loadData sends the request tagged with
 * TAG. Its callback parses the "data" object into SignInfo for result keys 1 and 2, fills the
 * views bound in initView, shows a toast chosen by the key, and hides the progress indicator in
 * every branch. onDestroyView cancels requests under the same TAG when the view is torn down.
 */
package com.telvivo.sztw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.SignInfo;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类描述：签到
 */
public class SignFragment extends BaseFragment {

    private static final String TAG = "SignFragment";
    private TextView mPoints;
    private TextView mCurGetPoints;
    private ProgressBar mSignBar;
    private TextView mPercent;
    private TextView mContinuitySignDay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated here and handed to the base class as its container argument; the
        // view the base returns is what the fragment shows.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sign, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        mPoints = (TextView) rootView.findViewById(R.id.tv_points);
        mCurGetPoints = (TextView) rootView.findViewById(R.id.tv_curr_get_points);
        mSignBar = (ProgressBar) rootView.findViewById(R.id.progress_sign);
        mPercent = (TextView) rootView.findViewById(R.id.tv_sign_percent);
        mContinuitySignDay = (TextView) rootView.findViewById(R.id.tv_sign_continuous);
        // Only the rule label gets a click listener, and it routes to this fragment's onClick.
        rootView.findViewById(R.id.tv_rule).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // The progress indicator is keyed by TAG; each callback branch below calls dismissProgress
        // so it does not stay up.
        showProgress(TAG);
        String url = "https://api.example:8989/user/qiandao";
        String token = OtherUtil.getToken(getActivity());
        // The request body is empty, so the token passed separately is the only user data sent.
        HashMap params = new HashMap();

        Communications.stringRequestData(true, false, token, params, url, Request.Method.POST, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.LogE(TAG, "response--->" + response.toString());
                int key = JSONUtil.getInt(response, "key");
                // Keys 1 and 2 both carry sign data, so the views refresh even when today's
                // check-in already happened; any other key only shows the failure toast.
                if (key == 1 || key == 2) {
                    SignInfo signInfo = JSONUtil.getGson().fromJson(JSONUtil.getString(response, "data"), SignInfo.class);
                    bindViewData(signInfo);
                }
                OtherUtil.showToast(getActivity(), key == 1 ? "签到成功" : key == 2 ? "今天已签到，明天再来吧" : "签到失败");
                dismissProgress();
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                LogUtil.LogE(TAG, "onErrorResponse--->" + errorInfo);
                OtherUtil.showToast(getActivity(), errorInfo);
                dismissProgress();
            }

            @Override
            public void onUnLogin() {
                LogUtil.LogE(TAG, "onUnLogin--->");
                dismissProgress();
            }
        });
    }

    //绑定值
    private void bindViewData(SignInfo signInfo) {
        if (signInfo != null) {
            try {
                // All four fields arrive as strings and are parsed before any view is touched, so
                // a missing or non-numeric value throws into the empty catch and leaves every view
                // unchanged.
                int lifestyleDay = Integer.valueOf(signInfo.getAll_day());
                int signDay = Integer.valueOf(signInfo.getSign_day());
                int myPoints = Integer.valueOf(signInfo.getRank());
                int curGetPoints = Integer.valueOf(signInfo.getSign_number());

                // The total shown adds this check-in's points to the value from getRank: 120 and 5
                // show "125".
                mPoints.setText((myPoints + curGetPoints) + "");
                mCurGetPoints.setText(String.format(getString(R.string.sign_cur_get_points), curGetPoints));
                mContinuitySignDay.setText(String.format(getString(R.string.sign_continues_sign_day), signDay));

                // Progress is scaled to the bar's max: sign day 3 of 10 with a max of 100 gives
                // 0.3 × 100 = 30.
                mSignBar.setProgress((int) (((float) signDay / lifestyleDay) * mSignBar.getMax()));
                // The ratio is rounded to two decimals through formatted text, parsed back and
                // multiplied by 100: 2 of 3 days formats as "0.67 ", parses to 0.67 and shows
                // "67%".
                int percent = (int) (Float.valueOf(String.format("%.2f ", (float) signDay / lifestyleDay)) * 100);
                mPercent.setText(percent + "%");
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_rule:
                //规则
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the TAG used in loadData, so a check-in still in flight is cancelled with the
        // view.
        Communications.cancelRequest(TAG);
    }
}
