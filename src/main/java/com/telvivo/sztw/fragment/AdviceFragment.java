/*
 * Collects a feedback text, checks its length and posts it to the server with the stored token.
 * The server answer key decides the outcome: 1 closes the screen, and anything else shows the
 * server message. BaseFragment's onActivityCreated runs initView before setListener, so the edit
 * box and hint exist before their listeners attach. Every cast to AdviceActivity means the
 * fragment must be hosted by that activity.
 */
package com.telvivo.sztw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.AdviceActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AdviceFragment extends BaseFragment {
    private EditText adviceEdit;
    private TextView textHint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_advice, container,false);
        // The advice layout is passed as the container, so BaseFragment inflates its loading and
        // empty-state frame into it and returns this same layout as the root.
        return super.onCreateView(inflater, view, savedInstanceState);

    }

    @Override
    protected void initView(View rootView) {
        adviceEdit = (EditText) rootView.findViewById(R.id.advice);
        textHint = (TextView) rootView.findViewById(R.id.text_hint);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setListener() {
        // getView() is non-null here only because setListener runs from onActivityCreated, after
        // onCreateView has returned the root.
        getView().findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String advice = adviceEdit.getText().toString();
                int length = advice.length();
                // Accepted lengths are 2 through 250 inclusive. For example, "a" (1) and a
                // 251-character text both go to the toast branch.
                if (length >= 2 && length <= 250) {
                    ((AdviceActivity) getActivity()).hideSoftKeybord();
                    feedback(advice);
                } else {
                    Toast.makeText(getActivity(),"意见反馈不能少于2个字哦~",Toast.LENGTH_SHORT).show();
                }
            }
        });
        adviceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    textHint.setVisibility(View.VISIBLE);
                    // Shows the room left against the 250 cap. For example, 10 typed characters
                    // show 240.
                    textHint.setText("剩余" + (250 - s.length()) + "个字");
                } else {
                    // INVISIBLE keeps the hint's space in the layout, so the screen does not shift
                    // when the text is cleared.
                    textHint.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void feedback(String advice) {
        // The class name is the progress tag and also the tag of the request below.
        getBaseActivity().showProgress(getClass().getSimpleName());
        HashMap<String, Object> params = new HashMap<>();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        params.put("content", advice);

        Communications.stringRequestData(true, false, token, params, "https://server.example:8989/user/idea", Request.Method.POST, getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                getBaseActivity().dismissProgerss();
                int key = JSONUtil.getInt(response, "key");
                // Key 1 is the only value treated as accepted. Any other key shows the server's
                // "message".
                switch (key) {
                    case 1:
                        ((AdviceActivity) getActivity()).showTost("我们已收到您的反馈~", Toast.LENGTH_SHORT);
                        // Finishing the activity closes the feedback screen once the text is
                        // accepted.
                        getActivity().finish();
                        break;
                    default:
                        ((AdviceActivity) getActivity()).showTost(JSONUtil.getString(response, "message"), Toast.LENGTH_SHORT);
                        break;
                }

            }

            @Override
            public void onErrorResponse(String errorInfo) {
                // Each of the three outcomes dismisses the progress dialog first, so it never
                // stays up after an answer.
                getBaseActivity().dismissProgerss();
                ((AdviceActivity) getActivity()).showTost(errorInfo, Toast.LENGTH_SHORT);
            }

            @Override
            public void onUnLogin() {
                getBaseActivity().dismissProgerss();
                ((AdviceActivity) getActivity()).showLoginSnackbar();
            }
        });
    }

}
