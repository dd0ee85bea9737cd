/*
 * Checks the WeChat callback activities by playing WeChat's side. Each response is written into a
 * Bundle and delivered in the intent that creates WXEntryActivity, WXPayEntryActivity or a share
 * callback activity. setUp wires the static callback, context, history list and bind flag that
 * WXEntryActivity reads. entry() swaps in a fresh Result before each delivery, so one response
 * never reads another's outcome. tearDown puts isonlinegame back to "0" because onlineGameLogin
 * changes the shared config.
 */
package com.meltavio.sdk.wxapi;

import static com.meltavio.TestSupport.await;
import static com.meltavio.TestSupport.getStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.meltavio.TestSupport;
import com.meltavio.TestSupport.Result;
import com.meltavio.mutisdk.library.game.SdkCallCPParams;
import com.meltavio.sdk.library.dengluzhuce.activity.LoginSelectActivity;
import com.meltavio.sdk.library.onlinegame.conf.GameDataUtil;
import com.meltavio.sdk.library.storage.CacheHandler;
import com.meltavio.sdk.library.utils.AppUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;

/**
 * The test plays WeChat: it starts the callback activities with the response intent WeChat would send.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private Context context;
    private Result result;
    private ArrayList<String> history;

    @Before
    public void setUp() {
        TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        result = new Result();
        history = new ArrayList<>();
        WXEntryActivity.setSdkResultCallBack(result);
        // The login context is the application, not an activity.
        WXEntryActivity.setLoginContextActivity(context);
        WXEntryActivity.setHisUsernameLists(history);
        // No LoginSelectActivity by default; loginSelectActivityConfirmsTheAccount sets one to get
        // a confirmation dialog.
        WXEntryActivity.setLoginSelectActivity(null);
        // isBind is static, so the 1 set by bindKeepsTheCode must be cleared for the other tests.
        WXEntryActivity.isBind = 0;
        // Reads the appid up front, before any test touches AppUtil's config through reflection.
        AppUtil.getAppid(context);
    }

    @After
    public void tearDown() throws Exception {
        ((Properties) getStatic(AppUtil.class, "config")).setProperty("isonlinegame", "0");
    }

    private static Intent intentOf(BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response into the extras layout that WeChat's intents use, which
        // WXEntryActivity reads back.
        resp.toBundle(bundle);
        return new Intent().putExtras(bundle);
    }

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    private static BaseResp shared(String transaction, int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = transaction;
        resp.errCode = errCode;
        return resp;
    }

    private Result entry(BaseResp resp) throws Exception {
        result = new Result();
        WXEntryActivity.setSdkResultCallBack(result);
        // The progress view is looked up by resource name. A null here means the activity did not
        // show its layout.
        assertNotNull(Robolectric.buildActivity(WXEntryActivity.class, intentOf(resp)).create().get()
                .findViewById(AppUtil.getIdByName("id_wxentry_pb", "id", context.getPackageName(), context)));
        // Login results come back from a background HTTP call, hence the wait.
        await(result::done);
        return result;
    }

    @Test
    public void wechatLogin() throws Exception {
        // Ten saved accounts, user0&1 through user9&1, fill the history list.
        for (int i = 0; i < 10; i++) {
            history.add("user" + i + "&1");
        }
        String code = UUID.randomUUID().toString();
        Bundle bundle = entry(auth(0, code)).success;
        String userid = bundle.getString("userid");
        assertEquals("1001", bundle.getString("appid"));
        assertEquals("微信用户" + userid, bundle.getString("thirdName"));
        assertEquals("https://wx.example/head/" + userid, bundle.getString("thirdHeadUrl"));
        SharedPreferences sp = context.getSharedPreferences("hand_sdk", Context.MODE_PRIVATE);
        assertEquals(userid, sp.getString("userid", null));
        assertEquals(bundle.getString("token"), sp.getString("token", null));
        assertFalse(sp.getString("wxRefreshToken", "").isEmpty());
        // The WeChat account is stored with &2 after the username, while the seeded accounts end
        // in &1.
        String account = bundle.getString("username") + "&2";
        // The new account goes to index 0 and user9&1, the last of the ten, drops out, so the size
        // stays 10.
        assertEquals(10, history.size());
        assertEquals(account, history.get(0));
        // The saved set prefixes each entry with its position, here 0#.
        assertTrue(sp.getStringSet("hisUsernames", null).contains("0#" + account));
        assertFalse(history.contains("user9&1"));
        // The first login logs an action starting with 11. The repeat with the same code below
        // logs 12 and returns the same userid.
        assertTrue(ShadowLog.getLogsForTag("AppUserActionMaster").get(0).msg.startsWith("11 "));
        // The recorded form body of the login request must not carry the app secret.
        assertFalse(TestSupport.received.get("/api/wxlogin").contains("wxAppSecret"));

        // Logging in again with the same account adds no history entry, so the size stays 10.
        assertEquals(userid, entry(auth(0, code)).success.getString("userid"));
        assertEquals(10, history.size());
        assertTrue(ShadowLog.getLogsForTag("AppUserActionMaster").get(1).msg.startsWith("12 "));
    }

    @Test
    public void loginSelectActivityConfirmsTheAccount() throws Exception {
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        WXEntryActivity.setLoginSelectActivity(select);
        Robolectric.buildActivity(WXEntryActivity.class, intentOf(auth(0, UUID.randomUUID().toString()))).create();
        // The dialog appears only after the server answers, so the test waits for the dialog
        // rather than for the result.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // No result is reported before the user confirms.
        assertNull(result.success);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper, which delivers the result.
        ShadowLooper.idleMainLooper();
        assertNotNull(result.success.getString("userid"));
    }

    @Test
    public void loginErrors() throws Exception {
        // A null code fails with the missing-parameter message, and errCode -4 fails with a retry
        // message.
        assertEquals("缺少参数code", entry(auth(0, null)).failure);
        assertEquals("登录失败，请重试", entry(auth(-4, "x")).failure);
    }

    @Test
    public void onlineGameLogin() throws Exception {
        ((Properties) getStatic(AppUtil.class, "config")).setProperty("isonlinegame", "1");
        // With isonlinegame set to 1, login goes to /api/login/wechatLogin and fills the
        // SdkCallCPParams keys instead of userid and token.
        Bundle bundle = entry(auth(0, UUID.randomUUID().toString())).success;
        assertEquals(GameDataUtil.COMMON_USER_ACCOUNTID, bundle.getString(SdkCallCPParams.ACCOUNTID));
        assertEquals("1001", bundle.getString(SdkCallCPParams.PLATFORMID));
        assertEquals(GameDataUtil.getCOMMON_USER_TOKEN(context), bundle.getString(SdkCallCPParams.TOKEN));
        assertEquals("微信用户" + GameDataUtil.COMMON_USER_ACCOUNTID, bundle.getString(SdkCallCPParams.USERNAME));
        // Online-game data is saved in hand_game_data, not hand_sdk.
        SharedPreferences sp = context.getSharedPreferences("hand_game_data", Context.MODE_PRIVATE);
        assertEquals("wx", sp.getString("loginType", null));
        assertFalse(sp.getString("refreshToken", "").isEmpty());
        assertFalse(TestSupport.received.get("/api/login/wechatLogin").contains("wxAppSecret"));

        assertEquals("缺少参数code", entry(auth(0, null)).failure);
    }

    @Test
    public void bindKeepsTheCode() throws Exception {
        // In bind mode the code is kept in CacheHandler, and a success is still reported.
        WXEntryActivity.isBind = 1;
        assertNotNull(entry(auth(0, "bind-code")).success);
        assertEquals("bind-code", CacheHandler.getInstance().getWechatLoginCode());
    }

    @Test
    public void shareAndCollectionResults() throws Exception {
        // The transaction picks the wording: share gives 分享 and collection gives 收藏. errCode 0
        // succeeds and -2 fails.
        assertEquals("分享成功", entry(shared("share", 0)).success.getString("share"));
        assertEquals("收藏成功", entry(shared("collection", 0)).success.getString("share"));
        assertEquals("分享失败", entry(shared("share", -2)).failure);
        assertEquals("收藏失败", entry(shared("collection", -2)).failure);
    }

    private Result pay(BaseResp resp) {
        result = new Result();
        WXPayEntryActivity.setWxAppid(AppUtil.getWxid(context));
        WXPayEntryActivity.setSdkResultCallback(result);
        // Builds the message WeChat would send to the pay callback, addressed to this package and
        // WXPayEntryActivity.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + AppUtil.getWxid(context);
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // send starts the activity. The intent it started is taken back below so Robolectric can
        // create the activity from it.
        assertTrue(MMessageActV2.send(context, args));
        // The token extra is added to the intent by hand before the activity is created from it.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", args.token);
        // The pay activity must finish right after handling the response, whatever the outcome.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, sent).create().get().isFinishing());
        return result;
    }

    @Test
    public void payResults() {
        PayResp resp = new PayResp();
        // A new PayResp has errCode 0, which counts as success.
        assertNotNull(pay(resp).success);
        resp.errCode = -1;
        assertEquals("支付失败", pay(resp).failure);
        resp.errCode = -2;
        assertEquals("取消支付", pay(resp).failure);
        resp.errCode = -3;
        assertEquals("支付出错", pay(resp).failure);
        // A login response sent to the pay activity is not a pay response and yields 请求错误.
        assertEquals("请求错误", pay(auth(0, "c")).failure);
    }

    @Test
    public void shareCallbackActivities() {
        WxVivoCallbackActivity.setSdkResultCallBack(result);
        // WxVivoCallbackActivity finishes after a collection success, but stays open for an
        // unknown transaction with errCode -1.
        assertTrue(Robolectric.buildActivity(WxVivoCallbackActivity.class, intentOf(shared("collection", 0))).create().get().isFinishing());
        assertEquals("收藏成功", result.success.getString("share"));
        assertFalse(Robolectric.buildActivity(WxVivoCallbackActivity.class, intentOf(shared("other", -1))).create().get().isFinishing());

        WxYSDKCallbackActivity.setSdkResultCallBack(result);
        Robolectric.buildActivity(WxYSDKCallbackActivity.class, intentOf(shared("share", -1))).create();
        assertEquals("分享失败", result.failure);

        // WxYsdkCallbackUtil works on any host activity, and with no callback set it still
        // finishes the host.
        Activity host = Robolectric.buildActivity(Activity.class, intentOf(shared("other", 0))).create().get();
        WxYsdkCallbackUtil.getInstance().setSdkResultCallBack(null);
        WxYsdkCallbackUtil.getInstance().onCreate(host, null);
        assertTrue(host.isFinishing());
        Result util = new Result();
        WxYsdkCallbackUtil.getInstance().setSdkResultCallBack(util);
        host = Robolectric.buildActivity(Activity.class).create().get();
        // onNewIntent handles the response the same way: it reports to the callback set just
        // before and finishes the host.
        WxYsdkCallbackUtil.getInstance().onNewIntent(host, intentOf(shared("share", 0)));
        assertEquals("分享成功", util.success.getString("share"));
        assertTrue(host.isFinishing());
    }
}
