/*
 * Starts an Alipay payment from an order string on a background thread and hands the SDK's result
 * string to a caller-supplied Handler. The constructor stores the activity, order data and
 * handler, and pay() then runs PayTask.pay on a new thread and posts the result.
 */
package com.telvivo.sztw.other.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * ali pay
 * 
 */
public class PayBegin {
	// 商户收款账号
	public static final String SELLER = "";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "";
	// 支付宝公钥
	public static final String RSA_PUBLIC = "";

	// 商户appid
	public static final String APPID = "";

	private Handler mHandler;

	private Activity activtiy;

	/**
	 * Placed in msg.what so the receiving Handler can tell pay results apart from its other
	 * messages.
	 */
	public static final int SDK_PAY_FLAG = 1;

	private String mdata;
	
	public PayBegin(Activity activtiy, String mdata, Handler mHandler) {
		super();
		this.mHandler = mHandler;
		this.activtiy = activtiy;
		this.mdata = mdata;
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay() {

		// A null or empty order string starts no thread and sends no message, so the handler never
		// hears back.
		if (!TextUtils.isEmpty(mdata)) {
			final Runnable payRunnable = new Runnable() {

				@Override
				public void run() {

					// 构造PayTask 对象
					PayTask alipay = new PayTask(activtiy);

					// 调用支付接口，获取支付结果
					String result = alipay.pay(mdata, true);

					// The result is passed as a Message rather than handled here because run()
					// executes off the main thread, so mHandler must be non-null.
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// This runs on the calling thread and shows a Toast, so call it from the main thread.
		PayTask payTask = new PayTask(activtiy);
		String version = payTask.getVersion();
		Toast.makeText(activtiy, version, Toast.LENGTH_SHORT).show();
	}
}
