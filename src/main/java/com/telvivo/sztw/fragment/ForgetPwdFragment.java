/*
 * Lets the user reset their password with a phone number, an SMS verification code and a new
 * password. The get-code button asks OtherUtil to send the code. The finish button runs
 * doResetPwd, which checks all three inputs locally and only then posts them to the server. The
 * server's numeric key becomes a toast message, and success finishes the host activity. Requests
 * tagged with TAG are cancelled when the fragment is destroyed.
 */
package com.telvivo.sztw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.BaseActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdFragment extends Fragment implements View.OnClickListener{

	private static final String TAG = "ForgetPwdFragment";

	private Button mGetVerifiCode;
	private EditText mVerifiCode;
	private EditText mAccount;
	private EditText mPwd;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_forget_pwd, container, false);
		// Both buttons share this fragment as their click listener; onClick tells them apart by
		// view id.
		mGetVerifiCode = (Button) rootView.findViewById(R.id.btn_getVerifiCode);
		mGetVerifiCode.setOnClickListener(this);
		Button btn_finish = (Button) rootView.findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(this);
		mAccount = (EditText) rootView.findViewById(R.id.et_account);
		mPwd = (EditText) rootView.findViewById(R.id.et_new_pwd);
		mVerifiCode = (EditText) rootView.findViewById(R.id.et_verifiCode);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_getVerifiCode:
				// The entered phone number, the string "20", the button itself, 60 and TAG are
				// passed as they stand; how the code is sent and how the button reacts is decided
				// inside OtherUtil.
				OtherUtil.sendVerifiCodeMsg((BaseActivity) getActivity(), mAccount.getText().toString(), "20", mGetVerifiCode, 60, TAG);
				break;
			case R.id.btn_finish:
				doResetPwd(mAccount.getText().toString(), mVerifiCode.getText().toString(), mPwd.getText().toString());
				break;
		}
	}

	private void doResetPwd(String phone, String verifiCode, String pwd) {
		// Each field must be non-empty and pass its Utils validator; the request is sent only when
		// all three pass.
		boolean isPhoneCorrect = !TextUtils.isEmpty(phone) && Utils.isMobileNO(phone);
		boolean isPwdCorrect = !TextUtils.isEmpty(pwd) && Utils.isPasswordCorrect(pwd);
		boolean isVerificationCodeCorrect = !TextUtils.isEmpty(verifiCode) && Utils.isVerificationCodeCorrect(verifiCode);
		if (isPhoneCorrect && isPwdCorrect && isVerificationCodeCorrect){
			Map<String, Object> params = new HashMap<>();
			params.put("mobile", phone);
			params.put("mobile_verify", verifiCode);
			params.put("password", pwd);
			// POSTs the three fields as parameters under TAG, so onDestroy can cancel it.
			Communications.stringRequestData(false,
					false, null, params,
					"https://server.example:8989/app_findpw",
					Request.Method.POST, TAG, new RequestCallBack() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e(TAG, "json text------>" + response.toString());
							try {
								int key = response.getInt("key");
								// The response key is turned into a message by getResetPwdStatus,
								// which may also finish the activity.
								OtherUtil.showToast(getActivity(), getResetPwdStatus(key));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(String errorInfo) {
							OtherUtil.showToast(getActivity(), errorInfo);
						}

						@Override
						public void onUnLogin() {

						}
					});
		}else{
			// The password message is the default, so a bad phone number is reported first, then a
			// bad code, and the password only when the other two are valid.
			String msg = "密码格式错误";
			if (!isPhoneCorrect){
				msg = "手机号格式不正确";
			}else if (!isVerificationCodeCorrect){
				msg = "验证码格式错误";
			}
			OtherUtil.showToast(getActivity(), msg);
		}
	}

	/**
	 * Maps the server's result key to a toast message; an unlisted code returns the empty string,
	 * so an empty toast is shown.
	 */
	private String getResetPwdStatus(int code){
		String status = "";
		switch (code){
			case 1002:
				status = "手机号、密码或验证码格式有误";
				break;
			case 1017:
				status = "密码重置成功";
				// Only the success code 1017 closes the host activity.
				getActivity().finish();
				break;
			case 1016:
				status = "没有对该手机号发送过验证码";
				break;
			case 1007:
				status = "验证码有误";
				break;
			case 1014:
				status = "手机号未注册";
				break;

		}
		return status;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any request still tagged with TAG so its callbacks do not run after the fragment
		// is gone.
		Communications.cancelRequest(TAG);
	}

}
