/*
 * Shows the checkout screen for one settled order and pays for it through one of two providers.
 * The SettleResultVO in the host activity's intent supplies the order id and the displayed price,
 * and each resume fetches the user's default delivery address, whose id must be present before any
 * payment request is sent. The submit button reads which checkbox is ticked and asks the server
 * for provider-specific payment data, sending the token, address id and order id. It then hands
 * that data to the WeChat SDK, or to PayBegin together with mHandler. A 9000 result in mHandler or
 * an OrderPayWxSuccessEvent arriving over EventBus both end in setSuccessResult, which posts
 * OrderPaySuccessEvent and closes the activity.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.MyAddressActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.eventbus.OrderPaySuccessEvent;
import com.telvivo.sztw.eventbus.OrderPayWxSuccessEvent;
import com.telvivo.sztw.model.AddressVO;
import com.telvivo.sztw.model.SettleResultVO;
import com.telvivo.sztw.other.alipay.PayBegin;
import com.telvivo.sztw.other.alipay.PayResult;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PayingFragment extends BaseFragment {
    private static final String TAG = "PayingFragment";

    /**
     * Id of the default address from the last successful lookup; it stays null until
     * setAddressData runs, and both pay methods refuse to send a request while it is empty.
     */
    private String address_id;
    /**
     * Taken from settle in getIntentData; sent with both pay requests and carried by the success
     * event.
     */
    private String order_id;
    private TextView name,add_address;
    private TextView mobile;
    private TextView address;
    private TextView extra_money;
    private Button submit;
    private RelativeLayout rl_pay_wxpay;
    private RelativeLayout rl_pay_alipay;
    private CheckBox checkbox1, checkbox2;
    private LinearLayout address_main;
    private ViewGroup address_layout;

    /**
     * Read once from the intent extra "settle"; it supplies order_id and the price shown in
     * loadData.
     */
    private SettleResultVO settle;
    /**
     * Replaced on every successful default-address response and copied into the views by
     * setAddressData.
     */
    private AddressVO defaultAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so onOrderPayEvent can receive events for the
        // whole life of the fragment, not just while it is resumed.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_paying, container, false);

        // The inflated root is passed to the base class as its container argument; the base return
        // value is ignored and the inflated root is returned.
        super.onCreateView(inflater, rootView, savedInstanceState);
        return rootView;
    }

    @Override
    protected void getIntentData() {
        // Requires the host activity's intent to carry a SettleResultVO under "settle", because
        // getOrderId is called on it straight away.
        settle = (SettleResultVO) getActivity().getIntent().getSerializableExtra("settle");
        order_id = settle.getOrderId();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        add_address = (TextView) rootView.findViewById(R.id.add_address);
        address_main = (LinearLayout) rootView.findViewById(R.id.address_main);
        name = (TextView) rootView.findViewById(R.id.name);
        mobile = (TextView) rootView.findViewById(R.id.mobile);
        address = (TextView) rootView.findViewById(R.id.address);
        extra_money = (TextView) rootView.findViewById(R.id.extra_money);

        // One listener instance serves both provider rows and the submit button and tells them
        // apart by view id.
        PayClickListener payClickListener = new PayClickListener();
        rl_pay_wxpay = (RelativeLayout) rootView.findViewById(R.id.rl_pay_wxpay);
        rl_pay_wxpay.setOnClickListener(payClickListener);
        rl_pay_alipay = (RelativeLayout) rootView.findViewById(R.id.rl_pay_alipay);
        rl_pay_alipay.setOnClickListener(payClickListener);

        checkbox1 = (CheckBox) rootView.findViewById(R.id.checkbox1);
        checkbox2 = (CheckBox) rootView.findViewById(R.id.checkbox2);
        submit = (Button) rootView.findViewById(R.id.btn);
        submit.setOnClickListener(payClickListener);
        address_layout = (ViewGroup) rootView.findViewById(R.id.address_layout);
        // Opens the address list; when the user comes back, onResume fetches the default address
        // again, so a newly chosen default appears.
        address_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyAddressActivity.class));
            }
        });
    }

    /**
     * Builds a PayReq from the server's prepay JSON and sends it through the WeChat SDK API
     * created for the given app id.
     */
    public void beginWXPay(JSONObject response) {
        IWXAPI api = WXAPIFactory.createWXAPI(this.getContext(), "WECHAT_APP_ID");
        // Compares the API level reported by the installed app with a fixed minimum; below it,
        // only a toast is shown and nothing is sent.
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        //判断版本号，判断微信版本是否处于能够支持“微信支付”的版本状态了
        if (!isPaySupported) {
            Toast.makeText(getContext(), "您的微信版本过低【不支持支付】，请升级", Toast.LENGTH_SHORT)
                    .show();
        } else {
            submit.setEnabled(false);
            try {
                if (null != response) {
                    JSONObject json = response;
                    if (null != json) {
                        PayReq req = new PayReq();
                        // Each getString throws JSONException if its key is missing, and the catch
                        // below turns that into a toast with the exception message; the server's
                        // keys map one to one onto PayReq fields.
                        req.appId = json.getString("appid");
                        req.partnerId = json.getString("partnerid");
                        req.prepayId = json.getString("prepayid");
                        req.nonceStr = json.getString("noncestr");
                        req.timeStamp = json.getString("timestamp");
                        req.packageValue = json.getString("package");
                        req.sign = json.getString("sign");
                        req.extData = "data";
                        Toast.makeText(getContext(), "正常调起支付", Toast.LENGTH_SHORT).show();
                        api.sendReq(req);
                    }
                } else {
                    LogUtil.LogD("PAY_GET", "服务器请求错误");
                    Toast.makeText(getContext(), "服务器请求错误", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                LogUtil.LogD("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(getContext(), "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();

            }
            submit.setEnabled(true);
        }
    }


    /**
     * Wraps the server-signed order string and mHandler in a PayBegin and starts it; the submit
     * button is disabled only around this call.
     */
    public void beginAliPay(String orderInfo) {
        submit.setEnabled(false);
        PayBegin payBegin = new PayBegin(getActivity(), orderInfo, mHandler);
        payBegin.pay();
        submit.setEnabled(true);
    }

    /**
     * Bound to the looper of the thread that creates the fragment. Only what == 1 is handled, and
     * its obj must be the raw result string that PayResult parses; other message codes are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getContext(), "支付成功", Toast.LENGTH_SHORT).show();
                        // Only this branch leaves the screen; the 8000 and failure branches just
                        // show a toast, so the user can try again.
                        setSuccessResult();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getContext(), "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Tapping a provider row ticks its checkbox and clears the other, so the two act as a radio
     * pair; on submit, checkbox1 is tested first, so it wins if both are ticked.
     */
    private class PayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn:
                    if (checkbox1.isChecked()) {
                        getWeChatPay();
                    } else if (checkbox2.isChecked()) {
                        getAlipayPay();
                    } else {
                        // Neither box is ticked, so no request is made.
                        Toast.makeText(getContext(), "请选择您的支付方式", Toast.LENGTH_SHORT).show();

                    }
                    break;
                case R.id.rl_pay_alipay:
                    checkbox1.setChecked(false);
                    checkbox2.setChecked(true);
                    break;
                case R.id.rl_pay_wxpay:
                    checkbox1.setChecked(true);
                    checkbox2.setChecked(false);
                    break;

            }
        }
    }

    @Override
    protected void loadData() {
        // Guarded so that a missing settle leaves the price view unchanged.
        if (settle != null) {
            // For example, a price of "12.50" is shown as "￥12.50".
            extra_money.setText("￥" + settle.getPrice());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from MyAddressActivity, so the shown address
        // and address_id track the current default.
        getDefaultAddress();
    }

    /**
     * The only place address_id is set: it hides the add-address prompt, shows the filled address
     * block and fills it from defaultAddress.
     */
    private void setAddressData(){
        add_address.setVisibility(View.GONE);
        address_main.setVisibility(View.VISIBLE);
        name.setText(defaultAddress.getUsername());
        mobile.setText(defaultAddress.getTelephone());
        address.setText(defaultAddress.getDetail());
        address_id = defaultAddress.getId();
    }

    private void getDefaultAddress() {
        showProgress(TAG);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
        // The request tag is the class's simple name, which for this class equals TAG, so the
        // cancelRequest(TAG) call in onDestroy reaches it.
        Communications.stringGetRequest(true, params, "https://api.example:8989/user/addresses/default", getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgress();
                // A key of 1 marks success; a null data object leaves the previous address and
                // address_id untouched.
                if (JSONUtil.getInt(response, "key") == 1) {
                    if (JSONUtil.getJSONObject(response, "data") != null) {
                        defaultAddress = JSONUtil.fromJson(JSONUtil.getJSONObject(response, "data").toString(), AddressVO.class);
                        setAddressData();
                    }

                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                // Errors and unlogged states only close the progress indicator, so any address
                // already shown stays.
                dismissProgress();
            }

            @Override
            public void onUnLogin() {
                dismissProgress();
            }
        });
    }

    private void getAlipayPay() {
        // Without a delivery address, a toast is shown and the server is not called.
        if (TextUtils.isEmpty(address_id)) {
            Toast.makeText(getContext(), "请选择送货地址", Toast.LENGTH_SHORT).show();

        } else {
            showProgress(TAG);
            HashMap<String, Object> params = new HashMap<>();
            params.put("address_id", address_id);
            params.put("order_id", order_id);
            params.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
            Communications.stringGetRequest(true, params, "https://api.example:8989/user/alipayPay", getClass().getSimpleName(), new RequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    dismissProgress();
                    if (JSONUtil.getInt(response, "key") == 1) {
                        // The data field is the signed order string for PayBegin; if it is empty
                        // or missing, the only effect is the dismissed progress indicator.
                        if (!TextUtils.isEmpty(JSONUtil.getString(response, "data"))) {
                            String res = JSONUtil.getString(response, "data");
                            beginAliPay(res);
                        }
                    }
                }

                @Override
                public void onErrorResponse(String errorInfo) {
                    dismissProgress();
                }

                @Override
                public void onUnLogin() {
                    dismissProgress();
                }
            });
        }
    }

    /**
     * 微信支付
     */
    private void getWeChatPay() {
        // Same address gate as getAlipayPay, checked before the progress indicator appears.
        if (TextUtils.isEmpty(address_id)) {
            Toast.makeText(getContext(), "请选择送货地址", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getContext(), "获取订单中...", Toast.LENGTH_SHORT).show();
            showProgress(TAG);
            HashMap<String, Object> params = new HashMap<>();
            params.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
            params.put("address_id", address_id);
            params.put("order_id", order_id);
            Communications.stringGetRequest(true, params, "https://api.example:8989/user/weChatPay", getClass().getSimpleName(), new RequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    dismissProgress();
                    if (JSONUtil.getInt(response, "key") == 1) {
                        // Unlike the other provider, data here is a JSON object whose fields
                        // beginWXPay copies into a PayReq.
                        JSONObject res = JSONUtil.getJSONObject(response, "data");
                        if (res != null) {
                            beginWXPay(res);
                        }
                    }
                }

                @Override
                public void onErrorResponse(String errorInfo) {
                    dismissProgress();
                }

                @Override
                public void onUnLogin() {
                    dismissProgress();
                }
            });
        }
    }

    /**
     * Posts the paid order id for other subscribers and then finishes the host activity, so it
     * needs the fragment to still be attached.
     */
    public void setSuccessResult() {
        EventBus.getDefault().post(new OrderPaySuccessEvent(order_id));
        getActivity().finish();

    }

    /**
     * POSTING delivers on the poster's thread, during the post call, and this event takes the same
     * success path as a 9000 result in mHandler.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onOrderPayEvent(OrderPayWxSuccessEvent payWxSuccessEvent) {
        setSuccessResult();
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled first, so their callbacks do not touch a destroyed
        // fragment, then the EventBus registration from onCreate is released.
        Communications.cancelRequest(TAG);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
