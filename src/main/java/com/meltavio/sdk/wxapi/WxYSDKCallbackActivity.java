/*
 * Handles the same WeChat "share" and "collection" results as WxVivoCallbackActivity, with the
 * same branching but its own static callback slot. Every intent that arrives through onCreate or
 * onNewIntent is decoded by handleIntent from its extras into a SendAuth.Resp. Matching
 * transactions report through the callback and then finish the activity.
 */
package com.meltavio.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.utils.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WxYSDKCallbackActivity extends Activity {

	private static final String TAG = WxYSDKCallbackActivity.class.getSimpleName();

	/**
	 * This slot is separate from the other activities' slots, so this entry point needs its own
	 * setSdkResultCallBack call before results arrive.
	 */
	private static SdkResultCallBack sdkResultCallBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	public static void setSdkResultCallBack(SdkResultCallBack sdk) {
		LogUtil.i(TAG, "====setSdkResultCallBack======");
		sdkResultCallBack = sdk;
	}

	/**
	 * A transaction tag that matches neither name falls through every branch, with no callback and
	 * no finish().
	 */
	private void handleIntent(Intent intent) {
		LogUtil.i(TAG, "onCreate: handleMessage=" + intent.toString());
		Bundle data = intent.getExtras();
		SendAuth.Resp result = new SendAuth.Resp(data);
		LogUtil.i(TAG, "handleIntent: ====" + result.errCode);
		if (result.errCode == 0) {
			LogUtil.i(TAG, "handleIntent: " + result.code);
			// The tag comparison is exact and case-sensitive; a null tag is excluded before equals
			// is called.
			if (result.transaction != null && result.transaction.equals("share")) {
				LogUtil.i(TAG, "分享成功");
				Bundle data1 = new Bundle();
				data1.putString("share", "分享成功");
				sdkResultCallBack.onSuccess(data1);
				finish();
				return;
			} else if (result.transaction != null && result.transaction.equals("collection")) {
				LogUtil.i(TAG, "收藏成功");
				Bundle data1 = new Bundle();
				// A successful collection also uses the "share" key in the result bundle.
				data1.putString("share", "收藏成功");
				sdkResultCallBack.onSuccess(data1);
				finish();
				return;
			}
		} else {
			if (result.transaction != null && result.transaction.equals("share")) {
				LogUtil.i(TAG, "分享失败");
				sdkResultCallBack.onFailture(0, "分享失败");
				finish();
				return;
			} else if (result.transaction != null && result.transaction.equals("collection")) {
				LogUtil.i(TAG, "收藏失败");
				sdkResultCallBack.onFailture(0, "收藏失败");
				finish();
				return;
			}
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.i(TAG, "============onConfigurationChanged: ");
	}
}
