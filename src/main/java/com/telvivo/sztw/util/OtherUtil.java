/*
 * Handles common app chores: SMS verification with an on-screen countdown, join/exit-circle and
 * like requests, confirmation and picker dialogs, login and network checks, and time formatting.
 * The verification flow runs sendVerifiCodeMsg, then the countdown worker thread, then MsgHandler.
 * MsgHandler's static mCountdowning flag is the shared state that later sendVerifiCodeMsg calls
 * read to refuse a resend. Requests go through Communications or the fragment's dataPostRequest
 * and report back through the listener interfaces declared here. DialogFactory builds the dialogs,
 * and this class wires the buttons in each layout.
 */
package com.telvivo.sztw.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.BaseActivity;
import com.telvivo.sztw.activity.CardReportActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.communication.RequestCallBack2;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.eventbus.CircleItemAddExitEvent;
import com.telvivo.sztw.fragment.BaseFragment;
import com.telvivo.sztw.fragment.dialogfragment.MobileNetworkWarnningFragment;
import com.telvivo.sztw.fragment.dialogfragment.MobileNetworkWarnningFragment.Callbacks;
import com.telvivo.sztw.model.UserInfoVO;
import com.telvivo.sztw.widget.DialogFactory;
import com.telvivo.sztw.widget.DialogFactory.DialogListener;
import com.telvivo.sztw.widget.media.MediaController;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherUtil {
	private final static String TAG = "OtherUtil";
	/**
	 * Ticks once per second on a worker thread and hands each remaining count to a MsgHandler,
	 * which runs on the looper of the thread that called this method. With timeSeconds 60 the
	 * messages carry 59, 58 … 0, the last about 60 seconds after the start. A count of 0 or less
	 * sends nothing.
	 */
	private static void countdown(Activity activity, final TextView view, final int timeSeconds) {
		final MsgHandler msgHandler = new MsgHandler(activity, view);
		new Thread() {
			@Override
			public void run() {
				int curSecond = timeSeconds;
				while (curSecond > 0) {
					curSecond--;
					try {
						// The sleep comes before the post, so the first value shown is one below
						// timeSeconds.
						sleep(1000);
						Message message = msgHandler.obtainMessage();
						message.arg1 = curSecond;
						msgHandler.sendMessage(message);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}.start();
	}

	/**
	 * Validates the number, shows progress under the given tag, then posts mobile and verifiType.
	 * The countdown starts only when the server answers key 1013.
	 */
	public static void sendVerifiCodeMsg(final BaseActivity context,
			String phoneNum, String verifiType,
			final TextView countdownTv, final int timeSeconds,final String tag) {
		boolean isPhoneNumCorrect = !TextUtils.isEmpty(phoneNum)
				&& Utils.isMobileNO(phoneNum);
		boolean isInCountdown = MsgHandler.mCountdowning;
		// A valid number that still lands here means a countdown is running, so the toast says an
		// SMS was already sent within a minute; otherwise it says the phone number is wrong.
		if (!isPhoneNumCorrect || isInCountdown) {
			showToast(context,
					isPhoneNumCorrect ? "一分钟内已发送过短信" : "手机号码错误");
			return;
		}
		context.showProgress(tag);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", phoneNum);
		map.put("type", verifiType);
		Communications.stringRequestData(false, false, null, map,"https://app-server.example:8989/app_sendmobile", Request.Method.POST,
				tag, new RequestCallBack() {

					@Override
					public void onResponse(final JSONObject response) {
						context.dismissProgerss();
						Log.e(tag, "json text------>" + response.toString());
						try {
							if (response.getInt("key") == 1013) {// 短信已发送，开始倒计时
								LogUtil.LogI(TAG,"***********status==1013************");
								countdown(context,countdownTv,timeSeconds);
								
							}
							// A toast is attempted for every key; keys unknown to getVerifyStatus
							// give an empty string, which showToast drops.
							showToast(context, getVerifyStatus(response.getInt("key")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onUnLogin() {
						context.dismissProgerss();
					}

					@Override
					public void onErrorResponse(String error) {
						context.dismissProgerss();
						Log.e(tag, "onErrorResponse------>" + error);
						showToast(context,error);
					}
				});

	}
	
	/**
	 * Maps the server keys 1001, 1003, 1012, 1013 and 1014 to user messages; any other key yields
	 * an empty string.
	 */
	private static String getVerifyStatus(int status) {
		String result="";
		switch(status) {
		case 1001:
			result="手机格式不正确";
			break;
		case 1003:
			result="手机号已注册";
			break;
		case 1012:
			result="一分钟内已发送过短信";
			break;
		case 1013:
			result="短信已发送";
			break;
		case 1014:
			result="手机号未注册";
			break;
		}
		return result;
	}
	
	/**
	 * Does nothing for a null context or a null or empty message.
	 */
	public static void showToast(Context context,CharSequence msg){
		if (context != null && !TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * res_id must name a string resource; only a null context is skipped.
	 */
	public static void showToast(Context context,int res_id){
		if (context != null) {
			Toast.makeText(context, context.getString(res_id), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * join only picks the title text. Both buttons dismiss the dialog before notifying, and
	 * listener is called without a null check, so it must be non-null.
	 */
	public static void showJoinOrExitDialog(Context context,final boolean join,final onDialogStateChangeListener listener){
		DialogFactory.showDialog(context, R.layout.pop_join_circle, R.style.CustomDialog, R.style.dialog_middle_anim_style, Gravity.CENTER, 0.8f, 0, new DialogListener() {
			
			@Override
			public void OnInitViewListener(View root, final Dialog dialog) {
				TextView title = (TextView) root.findViewById(R.id.tv_title);
				title.setText(join ? "确定加入该圈子" : "确定退出该圈子");
				View cancle=root.findViewById(android.R.id.button2);
				cancle.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Cancel reports BUTTON_NEGATIVE (-2); OK below reports BUTTON_POSITIVE
						// (-1).
						listener.onDialogStateChanged(DialogInterface.BUTTON_NEGATIVE);
					}
				});
				View ok=root.findViewById(android.R.id.button1);
				ok.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						listener.onDialogStateChanged(DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
		});
	}
	public interface onDialogStateChangeListener{
		/**
		 * 对DialogInterface常量的广播
		 * @param whichButton
		 */
		void onDialogStateChanged(int whichButton);
	}
	
	/**
	 * @param context
	 * @param circleId
	 * @param join true 加入， false退出该圈子
	 * @param listener
	 */
	public static void joinOrExitCircle(final Context context,int circleId,final boolean join,final OnOperationFinishListener listener){
		// Sends a token-bearing POST with an empty parameter map to the circle's URL. join is not
		// sent; it only chooses the success toast wording.
		String token=PreferencesUtils.getString(context, PreferencesUtils.KEY_TOKEN);
		String url="https://app-server.example:8989/user/circles/"+circleId;
		RequestCallBack callback=new RequestCallBack() {
			
			@Override
			public void onUnLogin() {
				LogUtil.LogE(TAG, "onUnLogin--->");
				listener.onOperationFinished(false);
			}
			
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogE(TAG, "response--->"+response.toString());
				int resultCode=JSONUtil.getInt(response, "key");
				// Keys 1 and 2 both count as success. Only then is CircleItemAddExitEvent posted
				// on the default EventBus for subscribers. listener must be non-null on every
				// path.
				if (resultCode==1||resultCode==2) {
					showToast(context, join ? "加入成功" : "退出成功");
					EventBus.getDefault().post(new CircleItemAddExitEvent());
					listener.onOperationFinished(true);
				} else {
					showToast(context, "操作失败,请重试");
					listener.onOperationFinished(false);
				}
			}
			
			@Override
			public void onErrorResponse(String error) {
				LogUtil.LogE(TAG,"onErrorResponse--->"+error);
				listener.onOperationFinished(false);
			}
		};
		Map<String, Object> params=new HashMap<String, Object>();
		Communications.stringRequestData(true, false,token,params,url,Request.Method.POST,TAG, callback);
	}
	public interface OnOperationFinishListener{
		void onOperationFinished(boolean isSuccess);
	}
	
	/**
	 * Bottom dialog with take, choose and cancel entries. Only the take path calls listener,
	 * passing the Uri as soon as ImageUtils.takePhoto returns it. The choose path reports nothing
	 * through listener.
	 */
	public static void showPhotoPop(final Fragment fragment,final boolean singleChoice,final onTakePictureFinishListener listener){
		DialogFactory.showDialog(fragment.getActivity(), R.layout.pop_take_photo, R.style.WheelDialog, R.style.popwin_anim_style, Gravity.BOTTOM, 0.9f, 0, new DialogListener() {
			@Override
			public void OnInitViewListener(View root, final Dialog dialog) {
				root.findViewById(R.id.take_photo).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Uri photoUri=ImageUtils.takePhoto(fragment, dialog);
						if (listener!=null)
							listener.onTakePictureFinished(photoUri);
					}
				});
				root.findViewById(R.id.choice_photo).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ImageUtils.selectPicture(fragment, dialog, singleChoice);
					}
				});
				root.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
	}
	public interface onTakePictureFinishListener{
		void onTakePictureFinished(Uri photoUri);
	}
	/**
	 * Shows the reply layout at the bottom; the caller's listener does all the view wiring.
	 */
	public static void showReplyWindow(Context context,DialogListener listener) {
		DialogFactory.showDialog(context, R.layout.pop_reply, R.style.Theme_Dialog_Reply, R.style.popwin_anim_style, Gravity.BOTTOM, 1f, 0, listener);
	}
	/**
	 * Integer division drops the milliseconds: 1700000000999 ms gives 1700000000.
	 */
	public static long getTimeSecs(){
		return new Date().getTime()/1000;
	}
	public static long getTimeMillisecs(){
		return new Date().getTime();
	}
	
	/**
	 * Keeps the activity and view for as long as countdown messages arrive.
	 */
	private static class MsgHandler extends Handler {
		private Activity activity;
		private TextView msgView;
		/**
		 * Static, so one flag is shared by every countdown in the process. It turns true on the
		 * first tick above 0 and false when 0 arrives.
		 */
		private static boolean mCountdowning=false;
		public MsgHandler(Activity activity, TextView msgView) {
			this.activity = activity;
			this.msgView = msgView;
		}

		@Override
		public void handleMessage(Message msg) {
			int curSecond = msg.arg1;
			// The minute runs on after the screen closes; only an open screen shows it.
			if (!activity.isFinishing()) {
				msgView.setText(curSecond == 0 ? "获取验证码" : "验证码 " + curSecond
						+ " 秒后失效");
			}
			// Set from the count alone: any value above 0 keeps sendVerifiCodeMsg blocked.
			mCountdowning = curSecond == 0 ? false : true;
		}
	}
	public static String getToken(Context context) {
		return PreferencesUtils.getString(context, PreferencesUtils.KEY_TOKEN);
	}
	/**
	 * Logged in means only that a non-empty token is stored; the token is read twice, once for the
	 * log line.
	 */
	public static boolean hasLogin(Context context){
		LogUtil.LogE(TAG,"TOKEN=========>"+OtherUtil.getToken(context));
		return !TextUtils.isEmpty(OtherUtil.getToken(context));
	}
	/**
	 * Returns false when no user info is cached.
	 */
	public static boolean isAuthor(Context context,int authorID){
		UserInfoVO userInfo=MyApplication.getUserInfo(context);
		return userInfo!=null&&userInfo.getId()==authorID;
	}
	
	/**
	 * Besides returning the state, shows a "network unavailable" toast when no active network is
	 * connected.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		} else {
			showToast(context, "网络不可用");
			return false;
		}
	}
	
	/**
	 * Reads the token through the activity's application context, so the fragment must be
	 * attached. A missing token shows the fragment's unlogged snackbar.
	 */
	public static boolean checkLogin(BaseFragment context) {
		String token=PreferencesUtils.getString(context.getActivity().getApplicationContext(), PreferencesUtils.KEY_TOKEN);
		if (TextUtils.isEmpty(token)) {
			context.showUnloginSnackbar();
			return false;
		}
		return true;
	}
	
	/**
	 * A fresh random UUID per call, usable as a unique request tag.
	 */
	public static String getRequestTag(){
		return UUID.randomUUID().toString();
	}
	
	
	
	/**
	 * Returns true only for a connected non-mobile network. On mobile data it returns false and
	 * shows the warning dialog, reusing a fragment already registered under its tag. Confirming
	 * sets MyApplication.isInMobileConnectPlayVideo and calls reallyPlayNewVideo(0) on the given
	 * controller. Offline, it shows a toast.
	 */
	public static boolean checkNetwork(final Activity context, final MediaController mediaController) {
		boolean mIsLive=false;
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			mIsLive = true;
			int netType = info.getType();
			if (netType == ConnectivityManager.TYPE_MOBILE) {
				mIsLive = false;
				FragmentManager fm = context.getFragmentManager();
				MobileNetworkWarnningFragment fragment = (MobileNetworkWarnningFragment) fm
						.findFragmentByTag("MobileNetworkWarnningFragment");
				if (fragment == null) {
					fragment = new MobileNetworkWarnningFragment();
				}
				fragment.show(fm, "MobileNetworkWarnningFragment");
				fragment.setCallbacks(new Callbacks() {
					
					@Override
					public void onSelectionFinished(boolean isOk) {
						if (isOk) {
							MyApplication.isInMobileConnectPlayVideo = true;
							mediaController.reallyPlayNewVideo(0);
							
						}
					}
				});
			}
		} else {
			showToast(context, "网络不可用");
			mIsLive = false;
		}
		return mIsLive;
	}
	/**
	 * @param videoTime 形如 "分钟.秒"
	 */
	public static String getVideoTime(String videoTime) {
		// Expects exactly one dot; anything else returns "00:00". A non-numeric minutes part
		// throws NumberFormatException.
		String [] s=videoTime.split("\\.");
		if(s.length!=2)
			return "00:00";
		String duration="";
		// Minutes over 59 roll into hours: "75.30" gives hour 1, minute 15, so "01:15:30", while
		// "5.07" gives "05:07". The seconds part is copied as written, with no padding.
		int time = Integer.valueOf(s[0]);
		int hour = time/60;
		int minute = time%60;
		String second = s[1];
		if(hour>0){
			String s1 = hour<10 ?"0"+hour:""+hour;
			String s2 = minute<10 ?"0"+minute:""+minute;
			duration=String.format("%1$s:%2$s:%3$s", s1,s2,second);
		}else{
			String s2 = minute<10 ?"0"+minute:""+minute;
			duration=String.format("%1$s:%2$s", s2,second);
		}
		return duration;
	}
	/**
	 * Multiplies seconds by 1000 for DateFormat, which formats in the device's default time zone.
	 */
	public static String getDataString(long timeSec){
		return  DateFormat.format("yyyy-MM-dd", timeSec*1000)
				.toString();
	}
	
	/**
	 * Without login it shows the snackbar, sends nothing and never calls callback. The server
	 * toggles: success means liked, and fail key 2 means the like was removed.
	 */
	public static void like(String tag,String url,final BaseFragment context,final CheckBox likeBox, final LikeCallback callback){
		if (!OtherUtil.hasLogin(context.getActivity())) {
			context.showUnloginSnackbar();
			return;
		}
		// A one-element array lets the anonymous callback record the result that requestAfter
		// reports. It stays 0 if neither onSuccess nor onFail runs.
		final int[] backKey = new int[1];
		HashMap<String,Object> param = new HashMap<String, Object>();
		param.put("token", OtherUtil.getToken(context.getActivity()));
		context.dataPostRequest(true, param, url, tag, new RequestCallBack2() { 
			// Read once when the callback is built; the box text must be an integer or this throws
			// NumberFormatException.
			int likeNum=Integer.valueOf(likeBox.getText().toString());
			@Override
			public void requestBefore() {
				context.showProgress(context.getClass().getSimpleName());
			}
			
			@Override
			public void onSuccess(JSONObject rootJsonObject) {
				context.getBaseActivity().showTost("点赞成功", Toast.LENGTH_SHORT);
				likeBox.setChecked(true);
				likeBox.setText(""+(++likeNum));
				backKey[0]=1;
			}
			@Override
			public void onFail(int key,String msg) {
				if(key == 2){
					context.getBaseActivity().showTost("取消点赞", Toast.LENGTH_SHORT);
					likeBox.setChecked(false);
					// Keeps the shown count from dropping below 0.
					if(likeNum>0)
						likeBox.setText(""+(--likeNum));
				}
				backKey[0] = key == 2 ? 2 : -1;
				// Keys 2 and -100 get no extra toast; other failures show the server message.
				if(key != 2 &&key !=-100){
					OtherUtil.showToast(context.getActivity(), msg);
				}
			}
			
			@Override
			public void requestAfter() {
				// Runs after either outcome, so progress always closes and callback, if given,
				// receives 1, 2, -1 or 0.
				context.dismissProgress();
				if(callback !=null)
					callback.onFinished(backKey[0]);
			}
		});
	}
	
	/**
	 * Needs a stored token, otherwise it shows the login snackbar. The menu hides the operation
	 * entry. Report opens CardReportActivity with id as "post_id" and then closes the menu.
	 */
	public static void showAndHandleMoreMenu(final BaseFragment baseFragment,final int id){
		String token=PreferencesUtils.getString(baseFragment.getContext(), PreferencesUtils.KEY_TOKEN);
		if (Utils.isEmpty(token)){
			baseFragment.getBaseActivity().showLoginSnackbar();
			return;
		}
		
		DialogFactory.showDialog(baseFragment.getActivity(), R.layout.pop_post_more, R.style.CustomDialog,
				R.style.popwin_anim_style, Gravity.BOTTOM, 1f, 0, new DialogListener() {
		
					@Override
					public void OnInitViewListener(View root, final Dialog dialog) {
						root.findViewById(R.id.tv_operation_card).setVisibility(View.GONE);
						root.findViewById(R.id.cancle).setOnClickListener(
						new OnClickListener() {
		
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						root.findViewById(R.id.tv_report).setOnClickListener(
								new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(baseFragment.getActivity(),CardReportActivity.class);
				intent.putExtra("post_id", id);
				baseFragment.getActivity().startActivity(intent);
				dialog.dismiss();
			}
		});
	}
		});
	}
	public interface LikeCallback {
		/**
		 * 请求完成
		 * @param backKey 1:点赞 2：取消点赞 -1:异常
		 */
		public void onFinished(int backKey);
	}
}
