/*
 * Settings screen. It shows the cache size and, when a login token is stored, a logout button.
 * Taps on its items go to other screens, to a clear-cache confirmation dialog or to the logout
 * request. View setup and listener registration happen in the BaseFragment hooks initView and
 * setListener, while getIntentData and loadData do nothing here. Logout posts the device id with
 * the stored token. On the success key it clears the saved user data and replaces this screen with
 * LoginActivity.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.AboutActivity;
import com.telvivo.sztw.activity.AdviceActivity;
import com.telvivo.sztw.activity.LoginActivity;
import com.telvivo.sztw.activity.PolicyActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.datastructs.Constant;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.fragment.dialogfragment.ClearCacheAlertDialogFragment;
import com.telvivo.sztw.util.DataCleanManager;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
	private TextView cache_size;
	private static final String TAG = "SettingsFragment";
	private View btnLogout;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void initView(View rootView) {
		cache_size = (TextView) rootView.findViewById(R.id.cache_size);
		try {
			// Measures the folder at the cache path and shows the size formatted. Any exception is
			// printed, and the label keeps its layout text.
			double totalSize = DataCleanManager.getFolderSize(new File(Constant.SZTW_CACHE_PATH));
			cache_size.setText(DataCleanManager.getFormatSize(totalSize));
		} catch (Exception e) {
			e.printStackTrace();
		}

		btnLogout = getView().findViewById(R.id.btn_logout);
		String token = PreferencesUtils.getString(getActivity().getApplicationContext(), PreferencesUtils.KEY_TOKEN);
		// The logout button appears only when a token is stored.
		if (Utils.isEmpty(token)) {
			btnLogout.setVisibility(View.GONE);
		} else {
			btnLogout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void setListener() {
		getView().findViewById(R.id.item_advice).setOnClickListener(this);
		getView().findViewById(R.id.item_about).setOnClickListener(this);
		getView().findViewById(R.id.item_clear_cache).setOnClickListener(this);
		getView().findViewById(R.id.btn_logout).setOnClickListener(this);
		getView().findViewById(R.id.item_policy).setOnClickListener(this);
	}

	/**
	 * alertdialog
	 */
	private void showAlertDialog() {
		// Only asks for confirmation; nothing is deleted here.
		ClearCacheAlertDialogFragment newFragment = ClearCacheAlertDialogFragment.newInstance("提示", "确定要清除缓存吗?", R.style.AppCompatAlertDialogStyle);
		newFragment.show(getFragmentManager(), "dialog");
	}

	public void clearCache() {
		DataCleanManager.cleanApplicationData(getActivity(), Constant.SZTW_CACHE_PATH);
		Toast.makeText(getActivity(), "清除缓存成功", Toast.LENGTH_SHORT).show();
		// The label is set to 0KB directly instead of measuring the folder again.
		cache_size.setText("0KB");
	}

	private void clearUserInfo() {
		// Drops the in-memory user, then blanks the stored token and user info.
		if (MyApplication.userInfo != null) {
			MyApplication.userInfo = null;
		}
		PreferencesUtils.putString(getActivity(), PreferencesUtils.KEY_TOKEN, "");
		PreferencesUtils.putString(getActivity(), PreferencesUtils.KEY_USER_INFO, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_advice:
			startActivity(new Intent(getActivity(), AdviceActivity.class));
			break;
		case R.id.item_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.item_clear_cache:
			showAlertDialog();
			break;
		case R.id.item_policy:
			startActivity(new Intent(getActivity(), PolicyActivity.class));
			break;
		case R.id.btn_logout:
			logout();
			break;
		default:
			break;
		}

	}

	private void logout() {
		// The progress indicator is dismissed in onResponse and in onErrorResponse.
		getBaseActivity().showProgress(TAG);
		String device_id = Utils.getDeviceId(getActivity());
		String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
		Map<String, Object> params = new HashMap<>();
		params.put("device_id", device_id);
		// Sent as a POST with the stored token and the device id, tagged with TAG.
		Communications.stringRequestData(true, false, token, params, "https://api.example:8989/user/app_logout", Request.Method.POST, TAG, new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				getBaseActivity().dismissProgerss();
				int key = JSONUtil.getInt(response, "key");
				switch (key) {
				// Only key 1019 is handled as a successful logout. Any other key just dismisses
				// the progress indicator.
				case 1019:
					LogUtil.LogE(TAG, "退出成功");
					clearUserInfo();
					// Finishing first removes the settings screen from the back stack before the
					// login screen opens.
					getActivity().finish();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					break;
				default:

					break;
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				getBaseActivity().dismissProgerss();
				LogUtil.LogE(TAG, "errorInfo");
			}

			@Override
			public void onUnLogin() {
				// A not-logged-in reply also ends on the login screen, with a notice toast.
				// clearUserInfo is not called on this path.
				LogUtil.LogE(TAG, "onUnLogin");
				OtherUtil.showToast(getActivity(), "已退出");
				getActivity().finish();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});

	}
}
