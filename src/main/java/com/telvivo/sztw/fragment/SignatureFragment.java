/*
 * Lets the user edit a short signature and save it from the options menu. initView enables the
 * menu, binds a text watcher that caps the field at 13 characters and shows how many remain, then
 * prefills the current signature from the shared user info. Choosing the confirm item copies the
 * text into the signature field and calls changeSignature. That method checks the minimum length
 * and posts the update; on success it writes the new signature into the cached user info and its
 * stored JSON, then closes the activity with RESULT_OK.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 更换签名
 */
public class SignatureFragment extends BaseFragment {
    /**
     * Holds the EditText found in initView; only TextView methods are called on it.
     */
    private TextView editText;
    private TextView hintNum;
    /**
     * Text as it stood before the latest edit, captured in beforeTextChanged so an edit that
     * passes 13 characters can be rolled back.
     */
    private String beforString;
    /**
     * Set only by the confirm menu item, just before changeSignature reads it.
     */
    private String signature;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signature, container, false);
    }

    @Override
    protected void initView(View rootView) {
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked, and
        // the confirm action would not exist.
        setHasOptionsMenu(true);
        hintNum = (TextView) rootView.findViewById(R.id.hintNum);
        editText = (EditText) rootView.findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows 13 minus the length: 10 characters show 3. At 14 the text is
                // reset to the previous value, which fires this callback again and restores the
                // count.
                int length = s.length();
                hintNum.setText((13 - length) + "");
                if (s.length() > 13) {
                    editText.setText(beforString);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher is registered before the prefill, so the counter already reflects the loaded
        // signature.
        if (MyApplication.userInfo != null) {
            editText.setText(MyApplication.userInfo.getSignature());
        }
    }

    @Override
    protected void loadData() {

    }


    @Override
    public void onClick(View v) {

    }



    /**
     * 更改签名
     */
    private void changeSignature() {
        // Two characters is the lower bound and the watcher keeps the upper bound of 13; shorter
        // input only shows a toast and sends nothing.
        if (signature.length() < 2) {
            getBaseActivity().showTost("签名字符不能少于2个", Toast.LENGTH_SHORT);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
        params.put("param", signature);
        params.put("type", "1");
        Communications.stringPostRequest(true, params, "https://api.example:8989/user/update_user_info",
                getClass().getSimpleName().toString(), new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any key other than 1 shows the server's message and keeps the screen
                        // open so the user can try again.
                        if (JSONUtil.getInt(response, "key") != 1) {
                            getBaseActivity().showTost(JSONUtil.getString(response, "message"), Toast.LENGTH_LONG);
                            return;
                        }
                        // getUserInfo reads the cache back from the preferences when it is empty. The
                        // activity kept by getBaseActivity is still there if the user has left.
                        if (MyApplication.getUserInfo(getBaseActivity()) != null) {
                            MyApplication.userInfo.setSignature(signature);
                            // The updated user object is serialized back into preferences, the
                            // store getUserInfo reloads from, so the new signature persists there
                            // too.
                            PreferencesUtils.putString(getBaseActivity(), PreferencesUtils.KEY_USER_INFO, JSONUtil.getGson().toJson(MyApplication.userInfo));
                        }
                        // RESULT_OK tells the calling activity that the signature changed.
                        getBaseActivity().setResult(Activity.RESULT_OK);
                        getBaseActivity().finish();
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        getBaseActivity().showTost(errorInfo, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onUnLogin() {
                        // A logged-out reply shows the login prompt and leaves the screen open.
                        getBaseActivity().showLoginSnackbar();
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sure, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sure:
                // The text is read at tap time rather than kept in sync while typing.
                signature = editText.getText().toString();
                changeSignature();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
