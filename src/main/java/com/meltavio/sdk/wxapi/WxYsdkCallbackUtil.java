/*
 * Provides the share and collection result handling as a process-wide singleton. A host activity
 * drives it by forwarding its onCreate, onNewIntent and onConfigurationChanged calls, passing
 * itself as the argument. The callback is held on the single instance, so one
 * getInstance().setSdkResultCallBack call serves every activity that forwards to it. Unlike the
 * activity versions, handleIntent finishes the passed activity on every path, including when no
 * callback is set or the transaction does not match.
 */
package com.meltavio.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.utils.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WxYsdkCallbackUtil {

	private final String TAG = WxYsdkCallbackUtil.class.getSimpleName();

	private SdkResultCallBack sdkResultCallBack;

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed
	 * instance to other threads.
	 */
	private volatile static WxYsdkCallbackUtil instance = null;

	private WxYsdkCallbackUtil() {}

	/**
	 * The unlocked first check skips synchronization once the instance exists. The second check
	 * inside the lock stops two threads that both saw null from each creating an instance.
	 */
	public static WxYsdkCallbackUtil getInstance() {
		if(instance == null) {
			synchronized (WxYsdkCallbackUtil.class) {
				if(instance == null) {
					instance = new WxYsdkCallbackUtil();
				}
			}
		}
		return instance;
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// savedInstanceState is not used; the activity's current intent is handled the same way as
		// on a fresh launch.
		handleIntent(activity, activity.getIntent());
	}

	public void onNewIntent(Activity activity, Intent intent) {
		handleIntent(activity, intent);
	}

	public void setSdkResultCallBack(SdkResultCallBack sdk) {
		LogUtil.i(TAG, "====setSdkResultCallBack======");
		sdkResultCallBack = sdk;
	}

	private void handleIntent(Activity activity, Intent intent) {
		LogUtil.i(TAG, "onCreate: handleMessage=" + intent.toString());
		// With no callback registered, the result is dropped and the activity is closed, so
		// nothing is called on a null callback.
		if (sdkResultCallBack == null) {
			activity.finish();
			return;
		}
		Bundle data = intent.getExtras();
		SendAuth.Resp result = new SendAuth.Resp(data);
		LogUtil.i(TAG, "handleIntent: ====" + result.errCode);
		// errCode 0 with the tag "share" or "collection" reports success under the key "share";
		// any other tag is skipped but still finishes.
		if (result.errCode == 0) {
			LogUtil.i(TAG, "handleIntent: " + result.code);
			if (result.transaction != null && result.transaction.equals("share")) {
				LogUtil.i(TAG, "分享成功");
				Bundle data1 = new Bundle();
				data1.putString("share", "分享成功");
				sdkResultCallBack.onSuccess(data1);
			} else if (result.transaction != null && result.transaction.equals("collection")) {
				LogUtil.i(TAG, "收藏成功");
				Bundle data1 = new Bundle();
				data1.putString("share", "收藏成功");
				sdkResultCallBack.onSuccess(data1);
			}
		} else {
			if (result.transaction != null && result.transaction.equals("share")) {
				LogUtil.i(TAG, "分享失败");
				sdkResultCallBack.onFailture(0, "分享失败");
			} else if (result.transaction != null && result.transaction.equals("collection")) {
				LogUtil.i(TAG, "收藏失败");
				sdkResultCallBack.onFailture(0, "收藏失败");
			}
		}
		// Every path past the callback check reaches this line, so the host activity never stays
		// open after a delivery.
		activity.finish();
	}

	/**
	 * Neither activity nor newConfig is used; the call only logs.
	 */
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		LogUtil.i(TAG, "============onConfigurationChanged: ");
	}
}
