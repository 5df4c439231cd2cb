/*
 * Runs the registration screen, which takes a phone number, a password and a verification code.
 * The get-code button hands the typed number to OtherUtil.sendVerifiCodeMsg. The register button
 * checks all three inputs on the device and, only if every check passes, posts them to the
 * registration endpoint. The server's numeric "key" is then turned into a toast message by
 * getRegisterStatus. Every request carries TAG, the same tag onDestroy cancels.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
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
import com.telvivo.sztw.activity.PolicyActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnClickListener {
	private Button mGetVerifiCode;
	private EditText mAccount;
	private EditText mPwd;
	private EditText mVerifiCode;
	private static final String TAG = "RegisterFragment";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The EditTexts are only stored here; onClick reads their text when a button is tapped, so
		// what is sent is the text at tap time.
		View rootView = inflater.inflate(R.layout.fragment_register, container, false);
		mGetVerifiCode = (Button) rootView.findViewById(R.id.btn_getVerifiCode);
		mGetVerifiCode.setOnClickListener(this);
		Button btn_register = (Button) rootView.findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		mAccount = (EditText) rootView.findViewById(R.id.et_account);
		mPwd = (EditText) rootView.findViewById(R.id.et_pwd);
		mVerifiCode = (EditText) rootView.findViewById(R.id.et_verifiCode);
		rootView.findViewById(R.id.policy).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_getVerifiCode:
				// The account text is read at tap time, so an empty field is passed on as an empty
				// string; the button itself and TAG are handed over as well.
				OtherUtil.sendVerifiCodeMsg((BaseActivity) getContext(), mAccount.getText().toString(),
						"10", mGetVerifiCode, 60, TAG);
				break;
			case R.id.btn_register:
				register(mAccount.getText().toString(),mVerifiCode.getText().toString(),mPwd.getText().toString());
				break;
			case R.id.policy:
				startActivity(new Intent(getActivity(), PolicyActivity.class));
				break;
		}
	}

	private void register(String phone, String verifiCode, String pwd) {
		// Each check needs non-empty text before the Utils format test runs; TextUtils.isEmpty
		// treats null and "" alike.
		boolean isPhoneCorrect = !TextUtils.isEmpty(phone) && Utils.isMobileNO(phone);
		boolean isPwdCorrect = !TextUtils.isEmpty(pwd) && Utils.isPasswordCorrect(pwd);
		boolean isVerificationCodeCorrect = !TextUtils.isEmpty(verifiCode) && Utils.isVerificationCodeCorrect(verifiCode);
		if (isPhoneCorrect && isVerificationCodeCorrect && isPwdCorrect) {
			Map<String, Object> params = new HashMap<>();
			params.put("mobile", phone);
			params.put("mobile_verify", verifiCode);
			params.put("password", pwd);
			// Sent only when all three checks passed, with the fields under the keys "mobile",
			// "mobile_verify" and "password".
			Communications.stringRequestData(false, false, null, params, "https://shop.example:8989/app_register", Request.Method.POST, TAG, new RequestCallBack() {
				@Override
				public void onResponse(JSONObject response) {
					Log.e(TAG, "json text------>" + response.toString());
					try {
						// getInt throws JSONException when "key" is absent or not numeric; the
						// catch then only prints the trace and no toast is shown.
						int keyValue = response.getInt("key");
						OtherUtil.showToast(getActivity(), getRegisterStatus(keyValue));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onErrorResponse(String errorInfo) {
					Log.e(TAG, "onErrorResponse------>" + errorInfo);
					OtherUtil.showToast(getActivity(),errorInfo);
				}

				@Override
				public void onUnLogin() {

				}
			});
		} else {
			// The chained conditional reports only the first failed check, in the order phone,
			// code, password; with a bad phone and a bad password, only the phone message appears.
			OtherUtil.showToast(getActivity(), !isPhoneCorrect ? "手机号格式不正确" : !isVerificationCodeCorrect ? "验证码格式错误" : "密码格式错误");
		}
	}

	/**
	 * Maps the server codes 1002, 1003, 1006, 1007 and 1008 to messages; any other code leaves key
	 * as "", which is still passed to showToast. Code 1008 also finishes the host activity before
	 * the message is returned.
	 */
	private String getRegisterStatus(int keyValue) {
		String key = "";
		switch (keyValue) {
			case 1002:
				key = "手机号、密码或验证码格式有误";
				break;
			case 1003:
				key = "手机号码已经注册过";
				break;
			case 1006:
				key = "验证码过期了";
				break;
			case 1007:
				key = "校验失败,验证码错误";
				break;
			case 1008:
				key = "注册成功";
				getActivity().finish();
				break;
		}
		return key;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the same TAG that register passes with its request.
		Communications.cancelRequest(TAG);
	}

}
