/*
 * Connects the game's MultiSdkInterface to the vivo union SDK. It sets vivo up from a properties
 * file and signs players in through vivo, then checks the vivo token with the game server. For
 * purchases it creates an order on the game server before paying through vivo, and it replays
 * missed vivo orders. Results reach the game through SdkResultCallBack objects, mostly from
 * Handler callbacks on server responses. Login stores the vivo name, token and openId that binding
 * and payment reuse, and gamePay stores the price and order id that getOrderBean reads. gameInit
 * must run before gamePay, because only vivoSdkInit sets the app id that gamePay checks.
 */
package com.meltavio.mutisdk.library.api.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.meltavio.mutisdk.library.api.MultiSdkInterface;
import com.meltavio.mutisdk.library.api.sdk.bean.OrderBean;
import com.meltavio.mutisdk.library.game.SdkResultCallBack;
import com.meltavio.mutisdk.library.game.SdkUrls;
import com.meltavio.mutisdk.library.utils.MultiLogUtil;
import com.meltavio.sdk.library.asynchttp.RequestParams;
import com.meltavio.sdk.library.utils.AppUtil_OuterAccess;
import com.meltavio.sdk.library.view.SharePop;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Each instance keeps its own login and order state, but the vivo app id, the key and the role
 * fields are static, so every instance shares them.
 */
public class VivoSdk implements MultiSdkInterface {

    private final static String TAG = "HandMutilSDK";
    private Activity initActivity;
    private boolean isVivoLoginCallOne;              //防止vivo登录接口连续调用两次之后导致的交互登录接口连续调用问题
    /**
     * Set only by setVivoId, which vivoSdkInit calls. gamePay refuses to pay while this is empty.
     */
    public static String appid;
    /**
     * Passed with appid to VivoSign.createPayInfo. It is empty when the properties file has no
     * appkey entry, because vivoSdkInit reads it with an empty default.
     */
    private static String appkey;
    public static boolean isVivoSingle = false;      //是否是vivo单机支付


    /**
     * Non-null only from onBindSdkUserId until the next gameLogin or changeAccount. While it is
     * set, a vivo login sends a bind request instead of the normal user check.
     */
    private String touristUserId = null;                       //游客账号
    /**
     * These credentials come from the first account callback after gameLogin. onBindSdkUserId
     * reuses them so it can bind without a new vivo login.
     */
    private String vivoUserName = null;
    private String vivoAuthToken = null;
    /**
     * Replaced on each gameLogin. Besides the login result it also receives later logout and
     * cancel events from the account callback.
     */
    private SdkResultCallBack vivoLoginSdkResultCallBack = null;
    /**
     * Empty until a vivo login succeeds. gamePay sends whatever value it holds to
     * VivoSign.createPayInfo.
     */
    private String vivoLoginopenId = "";
    /**
     * Filled asynchronously by the getChannelInfo callback started in gameInit. It stays null
     * until that callback runs, and it is sent with the login, bind and order requests.
     */
    private String adId = null;

    /**
     * The activity kept here is the context for vivo setup, the account callback, the login check
     * and order replenishment. gamePay and gameShare use their own activity argument instead.
     */
    public VivoSdk(Activity activity) {
        MultiLogUtil.i(TAG, "-------VivoSdk---------");
        this.initActivity = activity;
    }

    /**
     * Success is reported right after vivoSdkInit returns. A missing vivo app id shows up only as
     * a toast from vivoSdkInit and, later, as the app id failure in gamePay.
     */
    @Override
    public void gameInit(SdkResultCallBack callBack) {
        MultiLogUtil.i(TAG, "-------gameInit---------");
        vivoSdkInit(initActivity);
        callBack.onSuccess(new Bundle());

        // The channel query runs after the success callback, so early login or pay requests can
        // still carry a null adId.
        VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
            @Override
            public void onReadResult(String channel) {
                adId = channel;
            }
        });
    }

    /**
     * Registers the listener that turns vivo login, logout and cancel events into calls on
     * vivoLoginSdkResultCallBack. gameLogin calls it each time before starting a vivo login.
     */
    void registerAccountCallback() {
        VivoUnionSDK.registerAccountCallback(initActivity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String username, String openId, String token) {

                // gameLogin resets this flag, so only the first login event after each gameLogin
                // is handled. A repeated event would otherwise start a second server login or bind
                // request.
                if (isVivoLoginCallOne) {
                    return;
                }
                isVivoLoginCallOne = true;

                MultiLogUtil.i(TAG, "登录成功");
                vivoUserName = username;
                vivoAuthToken = token;
                vivoLoginopenId = openId;
                //交互登录
                if (touristUserId !=null) {
                    doBindSdkUserId(initActivity, username, token, touristUserId);
                } else {
                    doLoginSuccess(initActivity, username, token);
                }

                // After every handled login, asks vivo for missed orders for this openId. Any
                // results arrive through the handler registered in vivoSdkInit, which starts
                // replenishment.
                VivoUnionSDK.queryMissOrderResult(openId);
            }

            @Override
            public void onVivoAccountLogout(int reason) {
                MultiLogUtil.i(TAG, "注销登录操作");
                // A logout is reported as failure code 0. Without a stored login callback the
                // event is only logged.
                if (vivoLoginSdkResultCallBack != null)
                    vivoLoginSdkResultCallBack.onFailture(0, "注销登录");
            }

            @Override
            public void onVivoAccountLoginCancel() {
                MultiLogUtil.i(TAG, "登录取消操作");
                // A cancelled login is reported as code 101 and is also passed to the login trace
                // through channelLoginFail.
                if (vivoLoginSdkResultCallBack != null)
                    vivoLoginSdkResultCallBack.onFailture(101, "登录取消");
                channelLoginFail(initActivity, "登录取消");
            }
        });
    }

    @Override
    public void setSwitchAccountListener(Activity activity, SdkResultCallBack callBack) {
        MultiLogUtil.i(TAG, "-------setSwitchAccountListener---------");
    }

    @Override
    public void gameLogin(Activity activity, int loginType, SdkResultCallBack callBack) {
        MultiLogUtil.i(TAG, "-------gameLogin---------" + AppUtil_OuterAccess.getHmAppid(activity));
        // Clearing the guard and the tourist id first makes this a fresh login that takes the
        // normal check path. Registering the callback before VivoUnionSDK.login makes sure the
        // listener is in place when vivo reports the result.
        isVivoLoginCallOne = false;
        vivoLoginSdkResultCallBack = callBack;
        touristUserId = null;
        registerAccountCallback();
        VivoUnionSDK.login(activity);
    }

    /**
     * These defaults are used in vivo orders until submitRoleInfo(HashMap) overwrites them. Being
     * static, they hold the last role submitted by any instance.
     */
    static String roleLevel = "1";
    static String roleId = "1";
    static String roleName = "忍";
    static String cpSname = "s1";

    /**
     * Builds the vivo order from state left by gamePay. productPrice and changeId come from the
     * server's order response, and goodNames from the gamePay argument, so this must run after
     * that response is parsed.
     */
    public OrderBean getOrderBean() {
        String createOrderMoney = productPrice;
        String transNo = changeId;//开发者订单号
        String balance = null;
        String partyName = cpSname;
        String roleId = VivoSdk.roleId;//游戏内用户角色ID
        String roleLevel = VivoSdk.roleLevel;//游戏内用户角色等级
        String roleName = VivoSdk.roleName;//游戏内用户角色名称
        String product = goodNames;//商品名称
        // For a goods name of "Gem pack" the description becomes "Gem packx1".
        String productDes = goodNames + "x1";//商品描述
        // Every order uses this fixed notify address, an empty extInfo and a null balance.
        String notfiyUrl = "http://sdk.example/async/sdk/5";
        String extInfo = "";
        // Argument order is transaction number, extInfo, notify url, money, product, description,
        // role id, level, name, party name, balance.
        OrderBean informationEntity = new OrderBean(transNo, extInfo, notfiyUrl, createOrderMoney, product, productDes, roleId, roleLevel, roleName, partyName, balance);
        return informationEntity;
    }

    /**
     * Written by gamePay and read back by getOrderBean. These fields are shared per instance, so
     * only the most recent gamePay's values are kept.
     */
    String productPrice;
    String goodNames;
    String changeId;

    /**
     * Pays in two stages. First the order is posted to the game server, then, if the reply asks
     * for vivo payment, vivo's payV2 runs with the server's amount and order id. Each outcome ends
     * in one sdkResultCallBack call, apart from a successful reply whose payType is not 0.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void gamePay(final Activity activity, String goodsId, String goodName, double money, String object, String sid, String sname, int payType, int noLogin, final SdkResultCallBack sdkResultCallBack) {
        goodNames = goodName;
        MultiLogUtil.i(TAG, "-------gamePay---------" + money);
        String desc = goodName + "×1";
        RequestParams params = new RequestParams();
        params.put("appid", AppUtil_OuterAccess.getHmAppid(activity));
        // Two decimals are always sent, so 6.0 becomes "6.00" and 12.5 becomes "12.50".
        String douMoney = String.format("%.2f", money);
        params.put("money", douMoney);
        params.put("token", AppUtil_OuterAccess.getToken(activity));
        params.put("object", object);
        params.put("sid", sid);
        // The sign is the Md5 of the app key, an underscore and the stored token. A key "k" with
        // token "t" signs "k_t".
        params.put("sign", AppUtil_OuterAccess.Md5(AppUtil_OuterAccess.getHmAppKey(activity) + "_" + AppUtil_OuterAccess.getToken(activity)));
        params.put("desc", desc);
        params.put("title", goodName);
        params.put("sversion", AppUtil_OuterAccess.getSdkVersion(activity));
        params.put("nologin", noLogin + "");
        params.put("channelid", AppUtil_OuterAccess.getChannelId(activity));
        // If any JSON put throws, the error is only logged and customStr carries whatever keys
        // were added before the failure.
        JSONObject customJson = new JSONObject();
        try {
            customJson.put("de_app_id", AppUtil_OuterAccess.getDataeyeId(activity));
            customJson.put("device_type", 0);
            customJson.put("desc", desc);
            customJson.put("title", goodName);
            customJson.put("adId", adId);
        } catch (Exception e) {
            MultiLogUtil.i(TAG, "Dataeye参数拼接错误");
        }
        params.put("customStr", customJson.toString());
        try {
            // If the package info lookup fails, the stack trace is printed and aversion is left
            // out of the request.
            int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            params.put("aversion", version + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("ptype", "0");
        params.put("isNewSdk", "1");
        // A Handler built without a Looper binds to the calling thread's Looper, so gamePay must
        // be called on a thread that has one, such as the main thread. The response is then
        // handled on that thread.
        AppUtil_OuterAccess.doAppHttpClientPost(SdkUrls.BASE_URL + "/api/pay/order", params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Here what is -1 for a network error and 1 for a response, with the body in obj.
                // Any other value is treated as a pre-payment failure.
                if (msg.what == -1) {
                    MultiLogUtil.i(TAG, "dispatchMessage: 网络错误，请稍后重试");
                    sdkResultCallBack.onFailture(0, "网络错误, 请稍后重试");
                } else if (msg.what == 1) {
                    try {
                        // JSONTokener strips a leading byte-order mark that would otherwise make
                        // the JSONObject constructor fail.
                        JSONObject object2 = new JSONObject(JSONTokener(msg.obj.toString()));
                        MultiLogUtil.i(TAG, "dispatchMessage: " + msg.obj.toString());
                        int state = object2.getInt("state");
                        if (state == 1) {
                            JSONObject jsonObject = object2.getJSONObject("data");
                            // payType arrives as a string and is parsed. "0" picks vivo payment,
                            // and a non-numeric value throws into the pre-payment failure branch
                            // below.
                            int payType = Integer.parseInt(jsonObject.getString("payType"));
                            if (payType == 0){ //vivo 支付
                                MultiLogUtil.i(TAG, "gamePay: 调用vivo支付" + payType);
                                // Both fields must be set before getOrderBean is called two steps
                                // below, because the order bean reads them.
                                VivoSdk.this.productPrice = jsonObject.getString("money");
                                changeId = jsonObject.getString("changeId");
                                String cpAppId = VivoSdk.appid;
                                // An empty app id means vivoSdkInit did not find one, so the pay
                                // is stopped before any vivo call.
                                if (TextUtils.isEmpty(cpAppId)) {
                                    sdkResultCallBack.onFailture(0, "Appid参数有误");
                                    return;
                                }
                                String cpAppKey = VivoSdk.appkey;
                                MultiLogUtil.i(TAG, "gamePay: vivoLoginopenId  " + vivoLoginopenId);
                                VivoPayInfo vivoPayInfo = VivoSign.createPayInfo(cpAppId, cpAppKey, vivoLoginopenId, getOrderBean());
                                MultiLogUtil.i(TAG, "gamePay: vivoPayInfo  " + vivoPayInfo.toString());
                                VivoUnionSDK.payV2(activity, vivoPayInfo, new VivoPayCallback() {
                                    @Override
                                    public void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo) {
                                        MultiLogUtil.i(TAG, "vivo支付回调" + resultCode);
                                        // 0 is success, -1 is cancel, and every other code is
                                        // reported as a generic pay failure. All three use failure
                                        // code 0 on the game side.
                                        switch (resultCode) {
                                            case 0:
                                                // 支付成功回调
                                                sdkResultCallBack.onSuccess(new Bundle());

                                                List<String> orderInfoTransNoList = new ArrayList<>();
                                                orderInfoTransNoList.add(orderResultInfo.getTransNo());
                                                // Only the one transaction just paid is reported
                                                // complete, with false as the second argument. The
                                                // missed-order path passes true instead.
                                                VivoUnionSDK.reportOrderComplete(orderInfoTransNoList, false);

                                                break;
                                            case -1:
                                                // 支付取消
                                                sdkResultCallBack.onFailture(0, "取消支付");
                                                break;
                                            default:
                                                // 支付失败
                                                sdkResultCallBack.onFailture(0, "支付失败");
                                                break;
                                        }
                                    }
                                });
                            }
                        } else if (state == 0) {
                            MultiLogUtil.i(TAG, "handleMessage: state == 0");
                            if (sdkResultCallBack != null)
                                sdkResultCallBack.onFailture(0, "预支付失败");
                        }
                    } catch (Exception o) {
                        o.printStackTrace();
                        MultiLogUtil.i(TAG, o.toString()+"============");
                        MultiLogUtil.i(TAG, "handleMessage: 预支付失败   e");
                        if (sdkResultCallBack != null)
                            sdkResultCallBack.onFailture(0, "预支付失败");
                    }
                } else {
                    MultiLogUtil.i(TAG, "handleMessage: 预支付失败  msg.what不为0和1");
                    if (sdkResultCallBack != null)
                        sdkResultCallBack.onFailture(0, "预支付失败");
                }
            }
        });

    }

    /**
     * Only logs. It never calls sdkResultCallBack.
     */
    public void gameBuyGoods(String zoneId, int totalPrice, double totalMoney, String goodsId, String goodsName, int goodsNumber, String object, SdkResultCallBack sdkResultCallBack) {
        MultiLogUtil.i(TAG, "-------gameBuyGoods---------");
    }

    /**
     * Only drops the pending tourist id and reports success with an empty bundle. It makes no vivo
     * call, so the vivo session stays as it was.
     */
    @Override
    public void changeAccount(Activity activity, SdkResultCallBack sdkResultCallBack) {
        MultiLogUtil.i(TAG, "-------changeAccount---------");
        touristUserId = null;
        sdkResultCallBack.onSuccess(new Bundle());
    }

    @Override
    public void setBackToGameLoginListener(Activity activity, SdkResultCallBack sdkResultCallBack) {
        MultiLogUtil.i(TAG, "-------setBackToGameLoginListener---------");
    }

    @Override
    public void showExitDialog(Activity activity, final SdkResultCallBack sdkResultCallBack) {
        MultiLogUtil.i(TAG, "-------showExitDialog---------");
        // The game hears back only when exit is confirmed. Cancelling the vivo exit dialog
        // triggers no callback.
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitConfirm() {
                sdkResultCallBack.onSuccess(new Bundle());
            }

            @Override
            public void onExitCancel() {
            }
        });

    }

    /**
     * The lifecycle hooks from here through onNewIntent only log.
     */
    @Override
    public void onStart(Activity activity) {
        MultiLogUtil.i(TAG, "-------onStart---------");
    }

    @Override
    public void onRestart(Activity activity) {
        MultiLogUtil.i(TAG, "-------onRestart---------");
    }

    @Override
    public void onResume(Activity activity) {
        MultiLogUtil.i(TAG, "-------onResume---------");
    }

    @Override
    public void onPause(Activity activity) {
        MultiLogUtil.i(TAG, "-------onPause---------");
    }

    @Override
    public void onStop(Activity activity) {
        MultiLogUtil.i(TAG, "-------onStop---------");
    }

    @Override
    public void onDestroy(Activity activity) {
        MultiLogUtil.i(TAG, "-------onDestroy---------");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        MultiLogUtil.i(TAG, "-------onActivityResult---------");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        MultiLogUtil.i(TAG, "-------onNewIntent---------");
    }

    /**
     * Overwrites the static role fields that later orders use, then reports the same role to vivo.
     */
    @Override
    public void submitRoleInfo(HashMap roleMap) {
        MultiLogUtil.i(TAG, "-------submitRoleInfo hashMap---------" + roleMap.toString());
        // The concatenation turns any value into a string, so an Integer 1001 becomes "1001" and a
        // missing key becomes "null".
        roleId = roleMap.get("roleid") + "";
        roleLevel = roleMap.get("rolelevel") + "";
        // These two values are cast directly, so a non-String value for rolename or zonename
        // throws ClassCastException.
        roleName = (String) roleMap.get("rolename");
        cpSname = (String) roleMap.get("zonename");
        VivoRoleInfo roleInfo = new VivoRoleInfo(roleId, roleLevel, roleName, "1", cpSname);
        VivoUnionSDK.reportRoleInfo(roleInfo);
    }

    /**
     * This overload only logs. Role data used by payments changes only through the HashMap
     * version.
     */
    @Override
    public void submitRoleInfo(String roleId, String roleName, long roleLevel, long roleCTime, String zoneId, String zoneName) {
        MultiLogUtil.i(TAG, "-------submitRoleInfo String---------");
    }

    /**
     * Shows the library share popup when type is 1 and uses the platform-specific SharePop
     * constructor when type is 0. Any other type does nothing. Both paths forward the library
     * callback to the game callback.
     */
    @Override
    public void gameShare(int type, int platform, int shareType, Activity activity, String title, String des, String logoUrl, String logoName, String url, SdkResultCallBack callBack) {
        MultiLogUtil.i(TAG, "-------gameShare---------");
        // The parameters are copied into final locals so the Runnable below can capture them. The
        // arguments are passed on in the order SharePop expects, as they stand.
        final int isShareBySdk = type;
        final Activity _activity = activity;
        final String shareTitle = title;
        final String shareDes = des;
        final String shareUrl = logoUrl;
        final String logName = logoName;
        final int share_type = shareType;
        final String share_icpath = url;
        final int share_platform = platform;
        final SdkResultCallBack sdkResultCallBack = callBack;
        // SharePop is created and shown on the UI thread, whichever thread called gameShare.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShareBySdk == 1) {
                    SharePop sharePop = new SharePop(share_type, _activity, shareTitle,
                            shareDes, shareUrl, logName, share_icpath, new HashMap<String, String>(), new com.meltavio.sdk.library.app.SdkResultCallBack() {

                        @Override
                        public void onSuccess(Bundle response) {
                            sdkResultCallBack.onSuccess(response);
                        }

                        @Override
                        public void onFailture(int responseCode, String errInfo) {
                            sdkResultCallBack.onFailture(responseCode, errInfo);
                        }
                    });

                    // The popup is given a reference to itself before it is shown, centred on its
                    // main view.
                    sharePop.setSharePop(sharePop);
                    sharePop.showAtLocation(sharePop.getMainID(), Gravity.CENTER, 0, 0);

                } else if (isShareBySdk == 0) {
                    new SharePop(share_platform, share_type, _activity, shareTitle,
                            shareDes,shareUrl, logName,
                            share_icpath, new HashMap<String, String>(),
                            new com.meltavio.sdk.library.app.SdkResultCallBack() {

                                @Override
                                public void onSuccess(Bundle response) {
                                    sdkResultCallBack.onSuccess(response);

                                }

                                @Override
                                public void onFailture(int responseCode,
                                                       String errInfo) {

                                    sdkResultCallBack.onFailture(responseCode, errInfo);

                                }
                            });

                }


            }
        });


    }

    /**
     * Posts the vivo auth token to the game server's user check. On success it stores the returned
     * token and answers vivoLoginSdkResultCallBack with user id, token and app id.
     */
    @SuppressLint("HandlerLeak")
    private void doLoginSuccess(final Activity activity, String username, String authtoken) {
        // Returns without calling any login callback when the stored activity is null, leaving the
        // game's login waiting.
        if (initActivity == null) {
            MultiLogUtil.i(TAG, "======上下文为空========");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("appid", AppUtil_OuterAccess.getHmAppid(initActivity));
        params.put("channelid", AppUtil_OuterAccess.getChannelId(initActivity));
        params.put("deviceid", AppUtil_OuterAccess.getDeviceId(initActivity));
        params.put("new_deviceId", AppUtil_OuterAccess.getNewDeviceId(initActivity));

        params.put("authtoken", authtoken);
        params.put("adId", adId);
        AppUtil_OuterAccess.doAppHttpClientPost(SdkUrls.BASE_URL + "/api/check/user", params, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == -1) {
                    MultiLogUtil.i(TAG, "交互登录失败");
                    vivoLoginSdkResultCallBack.onFailture(0, "交互登录失败");
                } else if (msg.what == 1) {
                    try {
                        JSONObject object2 = new JSONObject(JSONTokener(msg.obj.toString()));
                        int state = object2.getInt("state");
                        if (state == 1) {
                            MultiLogUtil.i(TAG, "交互登录成功");
                            JSONObject datajson = object2.getJSONObject("data");
                            String token = datajson.getString("token");
                            // The server token is saved through AppUtil_OuterAccess. gamePay later
                            // reads it back for its token and sign parameters.
                            AppUtil_OuterAccess.setToken(activity, token);
                            String userid = datajson.getString("userid");
                            // This local appid shadows the static field, so the server's value
                            // goes into the bundle without changing the vivo app id.
                            String appid = datajson.getString("appid");
                            sxUserId = userid;
                            Bundle bundle = new Bundle();
                            // The username key always holds the literal text "null", not the vivo
                            // user name.
                            bundle.putString("username", "null");
                            bundle.putString("token", token);
                            bundle.putString("userid", userid);
                            bundle.putString("appid", appid);
                            MultiLogUtil.i(TAG, "登录成功的结果 userid=" + userid);
                            vivoLoginSdkResultCallBack.onSuccess(bundle);
                        } else if (state == 0) {
                            MultiLogUtil.i(TAG, "交互登录失败");
                            vivoLoginSdkResultCallBack.onFailture(0, "交互登录失败");
                        }
                    } catch (Exception o) {
                        MultiLogUtil.i(TAG, "交互登录失败：" + o.getMessage());
                        vivoLoginSdkResultCallBack.onFailture(0, "交互登录失败");
                    }
                } else {
                    MultiLogUtil.i(TAG, "交互登录失败");
                    vivoLoginSdkResultCallBack.onFailture(0, "交互登录失败");
                }
            }
        });
    }

    public String JSONTokener(String in) {
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    /**
     * Called from vivoSdkInit with the appid property.
     */
    public static void setVivoId(String vivoId) {
        appid = vivoId;
    }

    public static void setVivoKey(String vivoKey) {
        appkey = vivoKey;
    }

    /**
     * Only stores and logs the flag.
     */
    public static void setIsVivoSingle(boolean isSingle){
        MultiLogUtil.i(TAG, "当前是否为vivo单机支付：" + isSingle);
        isVivoSingle = isSingle;
    }

    /**
     * Passes the error text to the login trace object returned by AppUtil_OuterAccess.
     */
    private void channelLoginFail(Activity activity, String error) {
        AppUtil_OuterAccess.getHmLoginTrace().onAfter(activity, error);
    }

    /**
     * Set from the server's user id in doLoginSuccess.
     */
    private String sxUserId;

    @Override
    public void goToForum(Activity activity, HashMap<String, String> hashMap, SdkResultCallBack sdkResultCallBack) {
    }


    /**
     * Never shows a dialog. It answers success at once with status -2 in the bundle.
     */
    @Override
    public void goToUserIdCardInputDialog(Activity activity, HashMap<String, String> hashMap,
                                          SdkResultCallBack sdkResultCallBack) {
        MultiLogUtil.i(TAG, "=== 未咨询 -2 ========");
        Bundle bundle = new Bundle();
        bundle.putInt("status", -2);
        sdkResultCallBack.onSuccess(bundle);
    }

    @Override
    public void setUserIdCardListener(Activity activity, SdkResultCallBack sdkResultCallBack) {

    }


    /**
     * Set together with touristUserId in onBindSdkUserId, so it is present whenever
     * doBindSdkUserId runs, whether from the dialog or from the login callback.
     */
    private SdkResultCallBack vivoBindUserIdSdkResultCallBack;
    /**
     * Binds a tourist user id to a vivo account. With a vivo user already known it asks for
     * confirmation first. Otherwise it starts a vivo login, and the login callback sends the bind
     * request because touristUserId is now set.
     */
    @Override
    public void onBindSdkUserId(Activity activity, String touristUserId, SdkResultCallBack sdkResultCallBack) {
        this.touristUserId = touristUserId;
        this.vivoBindUserIdSdkResultCallBack = sdkResultCallBack;
        if (vivoUserName != null) {

            // The dialog cannot be dismissed without choosing, so exactly one of bind or cancel
            // follows.
            Dialog dialog = new AlertDialog.Builder(activity).setTitle("温馨提示").setCancelable(false).setMessage("即将绑定账号[" + vivoUserName + "]，切换账号在游戏设置！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads touristUserId from the field at click time and uses the stored
                    // activity, not the dialog's.
                    doBindSdkUserId(initActivity, vivoUserName, vivoAuthToken, VivoSdk.this.touristUserId);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    vivoBindUserIdSdkResultCallBack.onFailture(0, "取消绑定！");
                }
            }).create();
            dialog.show();
        } else {
            VivoUnionSDK.login(activity);
        }
    }

    /**
     * Gathers the pay failure details under appId, channel, deviceId, userId and reason, and
     * writes them to the log.
     */
    private void upPayFailture(String uid, String msg){
        RequestParams params = new RequestParams();
        params.put("appId", AppUtil_OuterAccess.getHmAppid(initActivity));
        params.put("channel", "vivo");
        params.put("deviceId", AppUtil_OuterAccess.getDeviceId(initActivity));
        params.put("userId", uid);
        params.put("reason", msg);

        MultiLogUtil.i(TAG, "=========upPayFailture========== " + params.toString());
    }

    /**
     * Posts the vivo token together with the tourist id to the bind endpoint. The result goes only
     * to vivoBindUserIdSdkResultCallBack, never to the login callback.
     */
    @SuppressLint("HandlerLeak")
    private void doBindSdkUserId(Activity activity, String username, String authtoken, String sxvivoOldUserid) {
        RequestParams params = new RequestParams();
        params.put("appid", AppUtil_OuterAccess.getHmAppid(activity));
        params.put("channelid", AppUtil_OuterAccess.getChannelId(activity));
        params.put("deviceid", AppUtil_OuterAccess.getDeviceId(activity));
        params.put("new_deviceId", AppUtil_OuterAccess.getNewDeviceId(activity));

        params.put("authtoken", authtoken);
        params.put("adId", adId);
        params.put("touristUserId", sxvivoOldUserid);
        MultiLogUtil.i(TAG, "=======绑定验证======");
        AppUtil_OuterAccess.doAppHttpClientPost(SdkUrls.BASE_URL + "/api/bindSdkUserId", params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == -1) {
                    MultiLogUtil.i(TAG, "网络异常-1");
                    vivoBindUserIdSdkResultCallBack.onFailture(0, "网络异常-1");
                    return;
                }
                if (msg.what == 1) {
                    try {
                        JSONObject object2 = new JSONObject(msg.obj.toString());
                        MultiLogUtil.i(TAG, "doBindSdkUserId成功的回调==: " + msg.obj.toString());
                        int state = object2.getInt("state");
                        // getString throws when msg is absent, so such a reply ends in the parse
                        // failure callback even when state is 1.
                        String message = object2.getString("msg");
                        if (state == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("state", state);
                            bundle.putString("msg", "绑定账号成功！");
                            vivoBindUserIdSdkResultCallBack.onSuccess(bundle);
                        } else {
                            // Any state other than 1 reports failure with the server's own message
                            // text.
                            vivoBindUserIdSdkResultCallBack.onFailture(0, message);
                        }
                    } catch (Exception e) {
                        MultiLogUtil.i(TAG, "异常 e:" + e.getMessage());
                        vivoBindUserIdSdkResultCallBack.onFailture(0, "解析异常");
                    }
                    return;
                }
            }
        });
    }

    /**
     * Receives missed vivo orders. It collects every transaction number but sends the server only
     * the order id and transaction number of the last entry, then marks the whole list complete if
     * the server accepts.
     */
    private MissOrderEventHandler mMissOrderEventHandler = new MissOrderEventHandler() {
        @Override
        public void process(List orderResultInfos) {
            MultiLogUtil.i(TAG,"======检测到异常掉单=======");
            Log.i(TAG, "registerOrderResultEventHandler: orderResultInfos = " + orderResultInfos.toString());
            String changeId = null;
            String transNo = null;
            MultiLogUtil.i(TAG, "======vivo补单流程=======");
            List<OrderResultInfo> infoList = orderResultInfos;
            List<String> orderInfoTransNoList = new ArrayList<String>();
            // For entries (c1, t1) and (c2, t2) the request carries c2 and t2, with the list [t1,
            // t2]. With an empty list both ids stay null when passed on.
            for (int i = 0; i < infoList.size(); i++) {
                changeId = infoList.get(i).getCpOrderNumber(); // 开发者订单号
                transNo = infoList.get(i).getTransNo();
                orderInfoTransNoList.add(infoList.get(i).getTransNo());
            }
            Log.i(TAG, "changeId: " + changeId + " transNo:" + transNo);
            queryOrderid(changeId, transNo, orderInfoTransNoList);
        }
    };

    /**
     * Reads the vivo app id and key from config/SDK5.properties. The vivo SDK is set up, the
     * credentials stored and the missed-order handler registered only when the app id is not
     * empty.
     */
    private void vivoSdkInit(Context context){

        Properties p = null;
        try {
            p = AppUtil_OuterAccess.readPropertites(context, "config/SDK5.properties");
        } catch (Exception e) {
            // A failed read is only logged, and p stays null, so no vivo setup happens at all.
            Log.e(TAG, e.getMessage());
        }
        if (p != null) {
            String appId = p.getProperty("appid", "");
            String appKey = p.getProperty("appkey", "");
            if (!TextUtils.isEmpty(appId)) {
                MultiLogUtil.i(TAG, "======初始化=======");
                VivoUnionSDK.initSdk(context, appId, false);
                setVivoId(appId);
                setVivoKey(appKey);
                VivoUnionSDK.registerMissOrderEventHandler(context, mMissOrderEventHandler);
            } else {
                // Without an app id only a toast is shown. appid stays unset, so gamePay later
                // fails its app id check.
                Toast.makeText(context, "缺少vivo必须参数", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the game server to replenish a missed vivo order. Only when it answers state 1 are the
     * transactions reported complete to vivo and a toast is shown.
     */
    @SuppressLint("HandlerLeak")
    private void queryOrderid(final String changeId, final String transNo, final List<String> orderInfoTransNoList){
        RequestParams params = new RequestParams();
        params.put("appId", AppUtil_OuterAccess.getHmAppid(initActivity));
        params.put("changeId", changeId);
        params.put("orderNumber", transNo);
        MultiLogUtil.i(TAG, "======补单=======" + orderInfoTransNoList.toString());
        AppUtil_OuterAccess.doAppHttpClientPost(SdkUrls.BASE_URL + "/api/vivo/payReplenishment", params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Network errors, non-1 states and parse errors are only logged, so those
                // transactions are not reported complete here.
                if (msg.what == -1) {
                    MultiLogUtil.i(TAG, "dispatchMessage: 网络错误，请稍后重试");
                } else if (msg.what == 1) {
                    try {
                        JSONObject object2 = new JSONObject(msg.obj.toString());
                        MultiLogUtil.i(TAG, "dispatchMessage: " + msg.obj.toString());
                        int state = object2.getInt("state");
                        if (state == 1) {
                            // 补单成功
                            VivoUnionSDK.reportOrderComplete(orderInfoTransNoList, true);
                            Toast.makeText(initActivity, "查询到异常掉单，补单成功！", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception o) {
                        o.printStackTrace();
                        MultiLogUtil.i(TAG, "解析异常 :" + o.getMessage());
                    }
                }
            }
        });
    }
}
