/*
 * Edits or creates a delivery address and can delete an address or make it the default, through
 * the activity's intent extras and three POST requests. getIntentData reads the "type" mode and an
 * optional AddressVO, which initView and setViewData then rely on. They hide or show the default
 * and delete controls and fill in the form when type is "update". Saving from the options menu
 * runs checkParams, which copies the field texts into the string fields that addOrUpdateAddress
 * sends, so validation has to come first. A response with key 1 from any of the three requests
 * sets RESULT_OK and finishes the host activity.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.UpdateAddressActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.AddressVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类说明    修改地址
 */

public class UpdateAddressFragment extends BaseFragment {

    private EditText name;
    private EditText mobile;
    private EditText address;

    private TextView delete;
    private TextView default_btn;


    /**
     * Copies of the form text taken by checkParams and sent by addOrUpdateAddress.
     */
    private String nameString;
    private String mobileString;
    private String addressString;
    /**
     * "update" selects edit mode. addOrUpdateAddress calls equals on it, so the extra is expected
     * to be present.
     */
    private String type;
    private AddressVO addressVO;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required for onCreateOptionsMenu to be called, and that menu supplies the save action.
        setHasOptionsMenu(true);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_add_address, container, false);
        return super.onCreateView(inflater, view, savedInstanceState);
    }

    @Override
    protected void getIntentData() {
        type = getActivity().getIntent().getStringExtra("type");
        addressVO = (AddressVO) getActivity().getIntent().getSerializableExtra("address");
    }

    @Override
    protected void initView(View view) {
        name = (EditText) view.findViewById(R.id.name);
        mobile = (EditText) view.findViewById(R.id.mobile);
        address = (EditText) view.findViewById(R.id.address);

        delete = (TextView) view.findViewById(R.id.delete);
        default_btn = (TextView) view.findViewById(R.id.default_btn);

        // With no address there is no id to make the default, so that button is hidden. The delete
        // button keeps its layout visibility until setViewData shows it.
        if (addressVO == null) {
            default_btn.setVisibility(View.GONE);
        }

    }

    @Override
    protected void loadData() {
        setViewData();
    }

    @Override
    protected void setListener() {
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on addressVO being set, as it is in update mode.
                deleteAddress(addressVO.getId());
            }
        });
        default_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDefaultAddress(addressVO.getId());
            }
        });
    }

    protected void setViewData() {
        // Fills in the form only when editing an existing address. The null check comes first, so
        // type.equals is not reached when there is no address.
        if (addressVO != null && type.equals("update")) {
            name.setText(addressVO.getUsername());
            mobile.setText(addressVO.getTelephone());
            address.setText(addressVO.getDetail());
            delete.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Checks the fields in the order name, mobile, address. The first failure shows a message,
     * moves focus to that field and returns false, so each save reports only one problem. The
     * mobile number must be non-empty and pass Utils.isMobileNO. The host is cast to
     * UpdateAddressActivity to show the message.
     */
    private boolean checkParams() {
        nameString = name.getText().toString();
        mobileString = mobile.getText().toString();
        addressString = address.getText().toString();
        boolean flag = false;

        if (Utils.isEmpty(nameString)) {
            ((UpdateAddressActivity) getActivity()).showTost("请输入姓名", Toast.LENGTH_SHORT);
            name.requestFocus();

        } else if (Utils.isEmpty(mobileString) || !Utils.isMobileNO(mobileString)) {
            ((UpdateAddressActivity) getActivity()).showTost("请输入正确的手机号", Toast.LENGTH_SHORT);
            mobile.requestFocus();

        } else if (Utils.isEmpty(addressString)) {
            ((UpdateAddressActivity) getActivity()).showTost("请输入收货地址", Toast.LENGTH_SHORT);
            address.requestFocus();

        } else {
            flag = true;
        }
        return flag;
    }


    /**
     * 添加或修改地址
     */
    private void addOrUpdateAddress() {
        // The progress dialog is keyed by this class's simple name, and every callback below
        // dismisses it.
        getBaseActivity().showProgress(getClass().getSimpleName());
        // The saved login token from preferences goes with the request.
        String token = PreferencesUtils.getString(getActivity().getApplicationContext(), PreferencesUtils.KEY_TOKEN);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", nameString);
        params.put("mobile", mobileString);
        params.put("detail", addressString);

        // Add and update send the same body to the same endpoint except for this id, which is
        // added only in update mode when an address exists.
        if (type.equals("update") && addressVO != null) {
            params.put("id", addressVO.getId());
        }

        Communications.stringRequestData(true, false, token, params, "https://api.example:8989/user/addresses", Request.Method.POST, getTag(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                getBaseActivity().dismissProgerss();
                int key = JSONUtil.getInt(response, "key");
                // Key 0 shows the server's message and keeps the screen open. Key 1 shows a
                // success message chosen by type, then closes with RESULT_OK. Any other key only
                // dismisses the progress dialog.
                switch (key) {
                    case 0:
                        getBaseActivity().showTost(JSONUtil.getString(response, "message"), Toast.LENGTH_SHORT);
                        break;
                    case 1:
                        if (type.equals("update"))
                            getBaseActivity().showTost("修改成功", Toast.LENGTH_SHORT);
                        else {
                            getBaseActivity().showTost("新增成功", Toast.LENGTH_SHORT);
                        }
                        getBaseActivity().setResult(Activity.RESULT_OK);
                        getBaseActivity().finish();
                        break;
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {

                getBaseActivity().dismissProgerss();
                getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
            }

            @Override
            public void onUnLogin() {
                getBaseActivity().dismissProgerss();
                getBaseActivity().showLoginSnackbar();
            }
        });
    }

    /**
     * 删除地址
     */
    private void deleteAddress(String address_id) {

        String token = PreferencesUtils.getString(getActivity().getApplicationContext(), PreferencesUtils.KEY_TOKEN);
        HashMap<String, Object> params = new HashMap<String, Object>();

        // The address id travels in the path and the parameter map is empty. Unlike
        // addOrUpdateAddress, no progress dialog is shown.
        Communications.stringRequestData(true, false, token, params, "https://api.example:8989/user/addresses/" + address_id, Request.Method.POST, getTag(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {

                int key = JSONUtil.getInt(response, "key");
                // Any key other than 1 counts as failure and shows the server's message.
                switch (key) {
                    case 1:
                        getBaseActivity().setResult(Activity.RESULT_OK);
                        getBaseActivity().finish();
                        break;
                    default:
                        getBaseActivity().showTost(JSONUtil.getString(response, "message"), Toast.LENGTH_SHORT);
                        break;
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
            }

            @Override
            public void onUnLogin() {
                // When not logged in, only the login prompt appears and the screen stays open.
                getBaseActivity().showLoginSnackbar();
            }
        });
    }


    /**
     * 设定默认地址
     */
    private void setDefaultAddress(String address_id) {

        String token = PreferencesUtils.getString(getActivity().getApplicationContext(), PreferencesUtils.KEY_TOKEN);
        HashMap<String, Object> params = new HashMap<String, Object>();

        // Same request shape as deleteAddress, with the id appended to the default path.
        Communications.stringRequestData(true, false, token, params, "https://api.example:8989/user/addresses/default/" + address_id, Request.Method.POST, getTag(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {

                int key = JSONUtil.getInt(response, "key");
                switch (key) {
                    case 1:
                        // Closes the screen with RESULT_OK once the address is made the default,
                        // as delete does.
                        getBaseActivity().setResult(Activity.RESULT_OK);
                        getBaseActivity().finish();
                        break;
                    default:
                        getBaseActivity().showTost(JSONUtil.getString(response, "message"), Toast.LENGTH_SHORT);
                        break;
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
            }

            @Override
            public void onUnLogin() {
                getBaseActivity().showLoginSnackbar();
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the save item whose selection is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.save, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:

                // Submits only when every field passes checkParams. The super result is returned
                // even for save.
                if (checkParams()) {
                    addOrUpdateAddress();
                }
                break;
        }


        return super.onOptionsItemSelected(item);
    }
}
