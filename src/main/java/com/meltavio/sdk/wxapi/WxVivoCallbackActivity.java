/*
 * Receives WeChat results for the "share" and "collection" transactions from an intent and reports
 * them to a statically registered SdkResultCallBack. onCreate and onNewIntent both pass the intent
 * to handleIntent. handleIntent rebuilds a SendAuth.Resp from the intent extras and branches on
 * errCode and the transaction tag. setSdkResultCallBack must run first, because the callback is
 * called directly.
 */
package com.meltavio.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.utils.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WxVivoCallbackActivity extends Activity {
    private static final String TAG = "WxVivoCallbackActivity";

    /**
     * Shared by every instance and replaced by each setSdkResultCallBack call.
     */
    private static SdkResultCallBack sdkResultCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.i(TAG,"============onConfigurationChanged: ");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public static void setSdkResultCallBack(SdkResultCallBack sdkResultCallBack1) {
    	LogUtil.i(TAG,"====setSdkResultCallBack======");
    	sdkResultCallBack = sdkResultCallBack1;
    }

    /**
     * Only a tag of exactly "share" or "collection" reaches the callback and finishes the
     * activity. A null or different tag, on success or failure, is only logged and leaves the
     * activity open.
     */
    private void handleIntent(Intent intent){
        LogUtil.i(TAG,"onCreate: handleMessage="+intent.toString());
        Bundle data = intent.getExtras();
        SendAuth.Resp result = new SendAuth.Resp(data);
        LogUtil.i(TAG,"handleIntent: ===="+ result.errCode);
        // errCode 0 counts as success. Any other value is reported as a failure with code 0 and a
        // message naming the transaction.
        if(result.errCode==0){
            LogUtil.i(TAG,"handleIntent: " + result.code);
            if(result.transaction != null && result.transaction.equals("share")){
            	LogUtil.i(TAG,"分享成功");
				Bundle data1 = new Bundle();
				// Both kinds of success put their message under the key "share", so the receiver
				// can tell them apart only by the text.
				data1.putString("share","分享成功");
				sdkResultCallBack.onSuccess(data1);
				finish();
				return;
			}else if(result.transaction != null && result.transaction.equals("collection")){
				LogUtil.i(TAG,"收藏成功");
				Bundle data1 = new Bundle();
				data1.putString("share","收藏成功");
				sdkResultCallBack.onSuccess(data1);
				finish();
				return;
			}
        }else{
        	if(result.transaction != null && result.transaction.equals("share")){
            	LogUtil.i(TAG,"分享失败");
				sdkResultCallBack.onFailture(0,"分享失败");
				finish();
				return;
			}else if(result.transaction != null && result.transaction.equals("collection")){
            	LogUtil.i(TAG,"收藏失败");
				sdkResultCallBack.onFailture(0,"收藏失败");
				finish();
				return;
			}
		}
	}
}
