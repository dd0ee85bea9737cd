/*
 * Receives the result of a WeChat payment: the activity hands its intent to the WeChat SDK API,
 * the API calls back onResp, and onResp reports the outcome to the statically registered
 * SdkResultCallBack and then finishes. setWxAppid and setSdkResultCallback must both run before
 * WeChat starts this activity, because onCreate and onResp read those static fields.
 */
package com.meltavio.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltavio.mutisdk.library.utils.MultiLogUtil;
import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
    /**
     * Static, so code that never holds this activity can register the receiver; every instance
     * shares it, and a later call replaces it.
     */
    private static SdkResultCallBack sdkResultCallBack;
    private static String wxAppid;
	
	@Override
	public void onReq(BaseReq req) {
		MultiLogUtil.i("WXPayEntryActivity", "hello1,"+ req.toString());
	}

	@Override
	public void onResp(BaseResp resp) {
		
		MultiLogUtil.i("WXPayEntryActivity", "hello2,"+ resp.toString());
		// Only pay responses are mapped by errCode: 0 is success, -1 and -2 each get their own
		// failure message, and any other code gets a generic one. Every failure reports code 0.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			MultiLogUtil.i("WXPayEntryActivity", "hello2,"+ resp.errCode);
			if(resp.errCode==0){
				sdkResultCallBack.onSuccess(new Bundle());
			}else if(resp.errCode==-1){
				sdkResultCallBack.onFailture(0, "支付失败");
			}else if(resp.errCode==-2){
				sdkResultCallBack.onFailture(0, "取消支付");
			}else{
				sdkResultCallBack.onFailture(0, "支付出错");
			}
		}else{
			sdkResultCallBack.onFailture(0, "请求错误");
		}
		// Runs after every response, pay or not; the activity sets no content view, so it does
		// nothing further once the result is delivered.
		finish();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, wxAppid);
        api.handleIntent(getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery before that delivery is
        // passed to the SDK.
        setIntent(intent);
        api.handleIntent(intent,this);
    }

    public static void setSdkResultCallback(SdkResultCallBack callback) {
    	sdkResultCallBack = callback;
    }

    public static void setWxAppid(String appId) {
    	wxAppid = appId;
    }

}
