/*
 * Receives the result that the WeChat OpenSDK sends back as intent extras, decodes it as a
 * SendAuth.Resp and routes it. The result can go to a debug bind path, to share or collection
 * results, to an online-game login posted through HttpMaster, or to the default login posted
 * through AppHttpClient. Every outcome is reported through the static SdkResultCallBack. That
 * callback, the history username list and the login screen are static fields, set by the static
 * setters before WeChat returns. The activity finishes as soon as a request has been sent, and the
 * server reply arrives later in the callbacks.
 */
package com.meltavio.sdk.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.meltavio.mutisdk.library.game.SdkCallCPParams;
import com.meltavio.sdk.library.app.AppHttpClient;
import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.asynchttp.RequestParams;
import com.meltavio.sdk.library.config.AppConfig;
import com.meltavio.sdk.library.config.DeviceConfig;
import com.meltavio.sdk.library.data.DataRecordWorker;
import com.meltavio.sdk.library.data.YiTianUtils;
import com.meltavio.sdk.library.data.event.AppUserActionMaster;
import com.meltavio.sdk.library.dengluzhuce.activity.LoginSelectActivity;
import com.meltavio.sdk.library.http.HttpCallbackListener;
import com.meltavio.sdk.library.http.action.HttpMaster;
import com.meltavio.sdk.library.onlinegame.conf.GameDataUtil;
import com.meltavio.sdk.library.onlinegame.conf.RequestParamsMap;
import com.meltavio.sdk.library.storage.CacheHandler;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.utils.DebugController;
import com.meltavio.sdk.library.utils.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 微信登录注册，回调界面
 */
public class WXEntryActivity extends Activity {

    private static final String TAG = "WXEntryActivity";
    /**
     * Set only through setLoginContextActivity; handleIntent passes it, not this, to
     * AppUtil.setIsHomeFinish.
     */
    private static Context mContext;

    /**
     * When this is 1 and DebugController.testTouristBingingWechat is true, a successful response
     * only stores the auth code and skips every other path.
     */
    public static int isBind=0;// 登录界面点击绑定微信,0非绑定，1是绑定

    /**
     * If this is null, a successful default login reports straight to the callback; otherwise the
     * login screen shows its change-account popup.
     */
    private static LoginSelectActivity loginSelectActivity;
    /**
     * Shared list of history usernames with the newest first. It is changed in place, so the list
     * passed to setHisUsernameLists must be non-null and must allow add and remove.
     */
    private static List<String> hisUsernameLists;

    private IWXAPI api;
    /**
     * Static and read on nearly every path without a null check, so setSdkResultCallBack must be
     * called before WeChat returns; only onError checks for null.
     */
    private static SdkResultCallBack sdkResultCallBack;
    /**
     * Doubles as a marker for the 5-second watchdog: that failure is reported only while this is
     * still non-null and shown, so it is cleared on success and in onDestroy.
     */
    private ProgressBar id_wxentry_pb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setIsHomeFinish(this, 0);

        // The layout and the view id are looked up by resource name through AppUtil, using the
        // package name at run time.
        setContentView(AppUtil.getIdByName("hand_activity_wxentry", "layout", getPackageName(),
                WXEntryActivity.this));
        AppUtil.setIsWeixinPauseShowView(this, 0);
        LogUtil.i(TAG, "onCreate: handleMessage");
        id_wxentry_pb = findViewById(AppUtil.getIdByName("id_wxentry_pb","id", getPackageName(),this));
        handleIntent(getIntent());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.i(TAG, "============onConfigurationChanged: ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A result that arrives while this activity is already running is handled the same way as
        // the first one.
        handleIntent(intent);
    }

    @SuppressLint("HandlerLeak")
    private void handleIntent(Intent intent) {
        AppUtil.setIsHomeFinish(mContext, 0);

        LogUtil.i(TAG, "onCreate: handleMessage=" + intent.toString());
        // The response is rebuilt from the intent extras; an errCode of 0 means WeChat reports
        // success, and any other code falls through to the failure branch.
        SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
        LogUtil.i(TAG, "handleIntent: ====" + resp.errCode);

        if (resp.errCode == 0) {

            LogUtil.i(TAG, "handleIntent: " + resp.code);
            // This check runs before the share and collection checks, so in bind mode a share
            // response also takes this path. The code is left in CacheHandler for later use, and
            // success is sent with an empty Bundle.
            if( DebugController.testTouristBingingWechat &&
                    isBind == 1 ){
                CacheHandler.getInstance().setWechatLoginCode(resp.code);
                sdkResultCallBack.onSuccess(new Bundle());
                finish();
                return;
            }
            // 微信分享
            if (resp.transaction != null && resp.transaction.equals("share")) {
                LogUtil.i(TAG, "分享成功");
                Bundle bundle = new Bundle();
                bundle.putString("share", "分享成功");
                sdkResultCallBack.onSuccess(bundle);
                finish();
                return;
            }
            // 微信收藏
            if (resp.transaction != null && resp.transaction.equals("collection")) {
                LogUtil.i(TAG, "收藏成功");
                Bundle bundle = new Bundle();
                // A collection success is reported under the same "share" key as a share, and only
                // the message text differs.
                bundle.putString("share", "收藏成功");
                sdkResultCallBack.onSuccess(bundle);
                finish();
                return;
            }
            // In online-game mode the auth code goes to the wechatLogin endpoint, and the
            // /api/wxlogin path below is not used.
            if(AppUtil.getIsOnlineGame(this) == 1){
                //微信授权登录成功

                final RequestParamsMap rp = new RequestParamsMap(this);
                rp.put("code", resp.code);
                rp.put("wxAppId", AppUtil.getWxid(this));
                // No refresh token is sent, so the server must resolve the login from the code
                // alone.
                rp.put("wxRefreshToken","");

                HttpMaster.getInstance().setActivity(this)
                        .post(AppConfig.BASE_URL + "/api/login/wechatLogin",rp,new HttpCallbackListener() {
                            @Override
                            public void onFinish(String response) {
                                try {
                                    JSONObject jo = new JSONObject(response);
                                    LogUtil.i(TAG,"微信登录：" + jo.toString() + "**" + jo.optString("msg","请求出错了"));
                                    // Only a code of 1 counts as success. Any missing field such
                                    // as data, accountId or token throws, and the catch below
                                    // reports a generic failure.
                                    if( jo.getInt("code") == 1 ){
                                        JSONObject data = jo.getJSONObject("data");

                                        GameDataUtil.COMMON_USER_ACCOUNTID = data.getString("accountId");
                                        GameDataUtil.COMMON_USER_PLATFORMID = data.getString("platformId");
                                        // The token, refresh token, user name and login type go
                                        // through setters that take a Context, while the account
                                        // and platform ids are kept only in static fields; the
                                        // bundle then reads the token and name back through the
                                        // getters.
                                        GameDataUtil.setCOMMON_USER_TOKEN(WXEntryActivity.this,data.getString("token"));
                                        GameDataUtil.setCOMMON_USER_REFRESHTOKEN(WXEntryActivity.this,data.getString("refreshToken"));
                                        // A missing auth flag defaults to false and a missing
                                        // nickname defaults to the fixed WeChat user label.
                                        GameDataUtil.COMMON_USER_AUTH = data.optBoolean("auth",false);
                                        GameDataUtil.setUSER_NAME(WXEntryActivity.this,data.optString("nickName","微信用户"));
                                        GameDataUtil.setCOMMON_USER_LOGIN_TYPE(WXEntryActivity.this,"wx");

                                        Bundle bundle = new Bundle();
                                        bundle.putString(SdkCallCPParams.ACCOUNTID,GameDataUtil.COMMON_USER_ACCOUNTID);
                                        bundle.putString(SdkCallCPParams.PLATFORMID,GameDataUtil.COMMON_USER_PLATFORMID);
                                        bundle.putString(SdkCallCPParams.TOKEN,GameDataUtil.getCOMMON_USER_TOKEN(WXEntryActivity.this));
                                        bundle.putString(SdkCallCPParams.USERNAME,GameDataUtil.getUSER_NAME(WXEntryActivity.this));

                                        sdkResultCallBack.onSuccess(bundle);
                                    }else{
                                        sdkResultCallBack.onFailture(0, jo.optString("msg","请求出错了"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    sdkResultCallBack.onFailture(0, "请求报错了");
                                }
                            }

                            @Override
                            public void onError(Throwable error, String content) {
                                if(sdkResultCallBack != null)
                                    sdkResultCallBack.onFailture(0, "网络不佳，请稍后再试");
                            }
                        });
                // finish runs right after the post; the HttpCallbackListener still delivers the
                // reply afterwards.
                finish();

                return;
            }
            // Default login: the app id, WeChat app id, channel, both device ids and the SDK
            // version are sent together with the auth code, and the refresh token is empty.
            RequestParams logparams = new RequestParams();
            logparams.put("appid", "" + AppUtil.getAppid(this));
            logparams.put("wxAppId", AppUtil.getWxid(this));
            logparams.put("channelId", AppUtil.getChannelId(this));
            logparams.put("deviceId", AppUtil.getDeviceId(this));
            logparams.put("new_deviceId",AppUtil.getNewDeviceId(this));
            logparams.put("sversion", ""+ DeviceConfig.getSdkVersion());
            logparams.put("code", resp.code);
            logparams.put("refToken", "");

            // Tracking data and yitian data are added only when their switches are on, so the
            // server must accept requests without them.
            if ( AppUtil.getIsDoOpenDataRecord(this) == 1 )
                logparams.put("track_data", DataRecordWorker.getInstance().getTrackingioJSONObject(this));

            if (YiTianUtils.isUpload())
                logparams.put("yitian_data", YiTianUtils.ytData());




            LogUtil.i(TAG,resp.code + "=============================");


            // Watchdog: after 5 seconds it reports a busy failure on the UI thread, but only if
            // the progress bar has not been cleared. A successful login clears it, so a late
            // success does not also produce this failure.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (id_wxentry_pb !=null&& id_wxentry_pb.isShown())
                                sdkResultCallBack.onFailture(0, "系统繁忙，请稍后再试");
                        }
                    });

                }
            }.start();

            LogUtil.i(TAG, "handleIntent: ===============start");
            // The Handler is created on the thread running handleIntent, which is the main thread,
            // so its handleMessage runs there. what == -1 means a network failure and what == 1
            // carries the reply in msg.obj; other values are ignored.
            AppHttpClient.loginpost(AppConfig.BASE_URL + "/api/wxlogin",
                    logparams,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            LogUtil.i(TAG, "handleMessage: =====1======end");
                            if (msg.what == -1) {
                                sdkResultCallBack.onFailture(0, "网络异常，请稍候再试");
                                LogUtil.i(TAG, "handleMessage: =====2======end");
                            }
                            if (msg.what == 1) {
                                try {
                                    JSONObject jsonObj = new JSONObject(msg.obj.toString());
                                    LogUtil.i(TAG, jsonObj.toString());
                                    LogUtil.i(TAG, "handleMessage: =====3======end" + jsonObj.toString());
                                    // state 1 is success, state 0 passes on the server's msg, and
                                    // any other value gives a generic failure.
                                    int state = jsonObj.getInt("state");

                                    if (state == 1) {
                                        JSONObject data = jsonObj.getJSONObject("data");
                                        // The user id, token and WeChat refresh token are saved
                                        // and the stored password is cleared, because this login
                                        // does not use one.
                                        AppUtil.setUserid(WXEntryActivity.this, data.getString("userid"));
                                        AppUtil.setToken(WXEntryActivity.this, data.getString("token"));
                                        AppUtil.setWxRefreshToken(WXEntryActivity.this, data.getString("refToken"));
                                        AppUtil.setPassword(WXEntryActivity.this, "");

                                        // hasRegistered comes as a string. 0 records user action
                                        // 11, 1 records action 12, and any other number records
                                        // nothing. A non-numeric value throws
                                        // NumberFormatException, which leads to the generic error.
                                        if (Integer.parseInt(data.getString("hasRegistered")) == 0) {
                                            HashMap<String, String> dataMap = new HashMap<>();
                                            dataMap.put("userid", data.getString("userid"));
                                            dataMap.put("method", "weixin");
                                            dataMap.put("is_success", "1");
                                            AppUserActionMaster.getInstance().setUserAction(11, dataMap);
                                        } else if (Integer.parseInt(data.getString("hasRegistered")) == 1) {
                                            HashMap<String, String> dataMap = new HashMap<>();
                                            dataMap.put("userid", data.getString("userid"));
                                            dataMap.put("method", "weixin");
                                            dataMap.put("is_success", "1");
                                            AppUserActionMaster.getInstance().setUserAction(12, dataMap);
                                        }

                                        String thirdHeadUrl = data.getString("thirdHeadUrl").replaceAll("\\\\","");

                                        Bundle bundle = new Bundle();
                                        bundle.putString("userid", data.getString("userid"));
                                        bundle.putString("token", data.getString("token"));
                                        bundle.putString("appid", AppUtil.getAppid(WXEntryActivity.this));
                                        bundle.putString("username", data.getString("username"));
                                        bundle.putString("thirdName", data.getString("thirdName"));
                                        bundle.putString("thirdHeadUrl", thirdHeadUrl);

                                        // History entries for this login carry a "&2" suffix, so
                                        // "abc" is stored as "abc&2".
                                        String wxUsername = data.getString("username") + "&2";

                                        // Removing any earlier copy and then inserting at index 0
                                        // moves the entry to the front with no duplicate; for
                                        // example [x, abc&2, y] becomes [abc&2, x, y].
                                        if (hisUsernameLists.contains(wxUsername)) {
                                            hisUsernameLists.remove(wxUsername);
                                        }

                                        hisUsernameLists.add(0, wxUsername);


                                        AppUtil.setHisUsernamePsw(WXEntryActivity.this, wxUsername, "123456");

                                        // Has to run after the list update so that the trimmed,
                                        // reordered list is what gets saved.
                                        saveUsernameToSp(); // 保存用户数据到本地

                                        // Clearing the progress bar stops the 5-second watchdog
                                        // from reporting a failure after this success.
                                        id_wxentry_pb = null;

                                        AppUtil.setOtherLogin(WXEntryActivity.this, "Y");
                                        // Final copies let the anonymous Runnable below capture
                                        // the username and the bundle.
                                        final String username_temp = data.getString("username");
                                        final Bundle bundle_temp = bundle;

                                        // After a 100 ms delay the result goes to the UI thread,
                                        // either to the callback directly or through the login
                                        // screen's change-account popup using its WeChat login
                                        // type.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(100);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loginSelectActivity == null) {
                                                            sdkResultCallBack.onSuccess(bundle_temp);
                                                            return;
                                                        }

                                                        loginSelectActivity.showChangeAccountPopWhenManualLogin(loginSelectActivity.LOGINTYPE_OTHERLOGINSDK_WX,
                                                                username_temp, "", "", bundle_temp, sdkResultCallBack);
                                                    }
                                                });

                                            }
                                        }).start();


                                    } else if (state == 0) {
                                        sdkResultCallBack.onFailture(0, jsonObj.getString("msg"));
                                    } else {
                                        sdkResultCallBack.onFailture(0, "登录失败，请重试");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtil.i(TAG, "handleMessage: =====4======end");
                                    sdkResultCallBack.onFailture(0, "登录出错，请重试");
                                }

                            }
                        }
                    });

            // The activity finishes while the request is still in flight; the Handler is tied to
            // the main looper, so the reply is still handled.
            finish();
        } else {
            // 微信分享
            if (resp.transaction != null && resp.transaction.equals("share")) {
                LogUtil.i(TAG, "分享失败");
                sdkResultCallBack.onFailture(0, "分享失败");
                finish();
                return;
            }
            // 微信收藏
            if (resp.transaction != null && resp.transaction.equals("collection")) {
                LogUtil.i(TAG, "收藏失败");
                sdkResultCallBack.onFailture(0, "收藏失败");
                finish();
                return;
            }

            LogUtil.i(TAG, "handleMessage: =====5======end");
            sdkResultCallBack.onFailture(0, "登录失败，请重试");
            finish();
        }
        // Only reached on the paths that do not return early: the default login path and the final
        // login failure.
        AppUtil.setIsWeixinPauseShowView(this, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending watchdog from reporting a failure once the activity is destroyed.
        id_wxentry_pb = null;
    }

    public static void setSdkResultCallBack(SdkResultCallBack sdk) {
        LogUtil.i(TAG, "====setSdkResultCallBack======");
        sdkResultCallBack = sdk;
    }


    public static void setHisUsernameLists(List<String> hisUsernameLists) {
        // Keeps a reference to the caller's list, so later changes here are visible to the caller;
        // passing null throws at the log call below.
        WXEntryActivity.hisUsernameLists = hisUsernameLists;
        LogUtil.i("testList", "setHisUsernameLists:" + WXEntryActivity.hisUsernameLists.toString());
    }

    public static void setLoginContextActivity(Context c) {
        mContext = c;
    }

    public static void setLoginSelectActivity(LoginSelectActivity loginact) {
        loginSelectActivity = loginact;
    }

    /**
     * 保存用户数据到本地
     */
    public void saveUsernameToSp() {
        // When the last selected login type is 12, history is not saved at all.
        int type = AppUtil.getLastSelectLoginType(this);
        if (type == 12) {
            return;
        }

        Set<String> hisUsernames = new HashSet<>();
        // The list is trimmed to 10 entries by removing the oldest ones from the end, both from
        // storage and from the list; with 12 entries, indices 11 and then 10 are dropped.
        if (hisUsernameLists.size() > 10) {
            // 只保留最近的10个账号
            while (hisUsernameLists.size() > 10) {
                AppUtil.removeHisUsername(this, hisUsernameLists.get(hisUsernameLists.size() - 1));
                hisUsernameLists.remove(hisUsernameLists.size() - 1);
            }
        }

        // A HashSet does not keep order, so each entry is prefixed with its position; for example
        // "abc&2" at the front is stored as "0#abc&2".
        for (int i = 0; i < hisUsernameLists.size(); i++) {
            hisUsernames.add(i + "#" + hisUsernameLists.get(i));
            LogUtil.i(TAG, i + "#" + hisUsernameLists.get(i));
        }
        AppUtil.setHisUsernameSet(this, hisUsernames);

        LogUtil.i(TAG, "onDestroy:" + hisUsernameLists.toString());
    }

}
