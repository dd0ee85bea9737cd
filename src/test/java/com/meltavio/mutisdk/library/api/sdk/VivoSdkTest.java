/*
 * Drives VivoSdk through the MultiSdkInterface calls a game makes and checks two things: the
 * Result each call reports, and the static state VivoUnionSDK keeps, read and set by reflection.
 * setUp gives each test a fresh activity and an initialised SDK. Calls that go over HTTP are
 * awaited through Result.done. tearDown resets the paid flag and the pending orders so no payment
 * state reaches the next test. The paid flag decides whether a payment after login succeeds.
 */
package com.meltavio.mutisdk.library.api.sdk;

import static com.meltavio.TestSupport.await;
import static com.meltavio.TestSupport.getStatic;
import static com.meltavio.TestSupport.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meltavio.TestSupport;
import com.meltavio.TestSupport.Result;
import com.meltavio.mutisdk.library.api.MultiSdkInterface;
import com.meltavio.mutisdk.library.api.sdk.util.VivoSignUtils;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.utils.AppUtil_OuterAccess;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class VivoSdkTest {

    private Activity activity;
    private VivoSdk vivoSdk;
    private MultiSdkInterface sdk;

    @Before
    public void setUp() {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        vivoSdk = new VivoSdk(activity);
        sdk = vivoSdk;
        // gameInit runs before every test, so initKeepsTheVivoAppid can read the appid without
        // calling anything itself.
        sdk.gameInit(new Result());
    }

    @After
    public void tearDown() throws Exception {
        // These fields are static and would outlive the test; pendingOrders is cleared too, so a
        // leftover order is not found at a later login.
        setStatic(VivoUnionSDK.class, "paid", false);
        ((List<?>) getStatic(VivoUnionSDK.class, "pendingOrders")).clear();
    }

    private Result login() throws Exception {
        Result result = new Result();
        sdk.gameLogin(activity, 0, result);
        await(result::done);
        return result;
    }

    private Result pay() throws Exception {
        Result result = new Result();
        // The price passed here is 6; after a paid order, loginThenPay expects productPrice to
        // read "600".
        sdk.gamePay(activity, "g1", "宝石", 6, "obj", "s1", "一区", 0, 0, result);
        await(result::done);
        return result;
    }

    private static Properties appConfig() throws Exception {
        return (Properties) getStatic(AppUtil.class, "config");
    }

    @Test
    public void initKeepsTheVivoAppid() throws Exception {
        assertEquals("105000001", getStatic(VivoUnionSDK.class, "appId"));
        assertEquals("105000001", VivoSdk.appid);
    }

    @Test
    public void loginThenPay() throws Exception {
        Result login = login();
        assertEquals("1001", login.success.getString("appid"));
        assertNotNull(login.success.getString("userid"));
        assertEquals(login.success.getString("token"), AppUtil_OuterAccess.getToken(activity));

        // paid is still false, so the order is refused even though login succeeded.
        assertEquals("支付失败", pay().failure);

        setStatic(VivoUnionSDK.class, "paid", true);
        assertNotNull(pay().success);
        assertEquals("600", vivoSdk.productPrice);
        // A paid order must leave no pending order behind.
        assertTrue(((List<?>) getStatic(VivoUnionSDK.class, "pendingOrders")).isEmpty());
    }

    @Test
    public void loginErrors() throws Exception {
        // A blank appid in AppUtil's config makes the login exchange fail. The finally block
        // restores "1001" because later tests share that config.
        appConfig().setProperty("appid", "");
        try {
            assertEquals("交互登录失败", login().failure);
        } finally {
            appConfig().setProperty("appid", "1001");
        }

        // There is no await: the cancel is delivered by calling the account callback that
        // gameLogin registered on VivoUnionSDK, and the asserts expect the result to be set right
        // away.
        Result cancelled = new Result();
        sdk.gameLogin(activity, 0, cancelled);
        ((VivoAccountCallback) getStatic(VivoUnionSDK.class, "accountCallback")).onVivoAccountLoginCancel();
        assertEquals(101, cancelled.code);
        assertEquals("登录取消", cancelled.failure);
        assertEquals("渠道登录失败：登录取消", ShadowLog.getLogsForTag("HmLoginTrace").get(0).msg);
    }

    @Test
    public void payErrors() throws Exception {
        // Paying before any login fails with the pre-payment message.
        assertEquals("预支付失败", pay().failure);
        login();
        // A blank vivo id is rejected. The id is static, so finally puts it back.
        VivoSdk.setVivoId("");
        try {
            assertEquals("Appid参数有误", pay().failure);
        } finally {
            VivoSdk.setVivoId("105000001");
        }
    }

    @Test
    public void accountExitRoleAndIdCard() throws Exception {
        Result changed = new Result();
        sdk.changeAccount(activity, changed);
        assertNotNull(changed.success);

        Result exit = new Result();
        sdk.showExitDialog(activity, exit);
        assertNotNull(exit.success);

        HashMap<String, Object> role = new HashMap<>();
        // roleid and rolelevel go in as Integers, not strings.
        role.put("roleid", 7);
        role.put("rolelevel", 30);
        role.put("rolename", "剑客");
        role.put("zonename", "二区");
        sdk.submitRoleInfo(role);
        Object reported = getStatic(VivoUnionSDK.class, "roleInfo");
        // The reported role's type is not named here, so its roleName field is read by reflection.
        java.lang.reflect.Field name = reported.getClass().getDeclaredField("roleName");
        name.setAccessible(true);
        assertEquals("剑客", name.get(reported));
        assertEquals("剑客", vivoSdk.getOrderBean().getRoleName());

        Result idCard = new Result();
        sdk.goToUserIdCardInputDialog(activity, new HashMap<String, String>(), idCard);
        // An empty map of id-card fields reports status -2 in a success Bundle, not a failure.
        assertEquals(-2, idCard.success.getInt("status"));
    }

    private Result bind(String touristUserId, int button) throws Exception {
        Result result = new Result();
        sdk.onBindSdkUserId(activity, touristUserId, result);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must name the account before any button is pressed; with no dialog shown,
        // this line throws.
        assertTrue(((String) org.robolectric.Shadows.shadowOf(dialog).getMessage()).startsWith("即将绑定账号[vivo_player]"));
        dialog.getButton(button).performClick();
        await(result::done);
        return result;
    }

    @Test
    public void bindAfterLogin() throws Exception {
        login();
        // The same tourist id is used twice, so cancelling must leave it free to bind on the next
        // call.
        assertEquals("取消绑定！", bind("20001", DialogInterface.BUTTON_NEGATIVE).failure);
        Result bound = bind("20001", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, bound.success.getInt("state"));
        assertEquals("绑定账号成功！", bound.success.getString("msg"));
        // Once 20001 is bound, another tourist id on the same account is refused.
        assertEquals("该账号已绑定其他游客", bind("20002", DialogInterface.BUTTON_POSITIVE).failure);
    }

    @Test
    public void bindBeforeLoginLogsInFirst() throws Exception {
        // Only the account callback is registered, with no login. No dialog button is clicked, yet
        // the bind is expected to succeed.
        vivoSdk.registerAccountCallback();
        Result result = new Result();
        sdk.onBindSdkUserId(activity, "20001", result);
        await(result::done);
        assertEquals("绑定账号成功！", result.success.getString("msg"));
    }

    @Test
    public void missedOrderIsReplenishedAtLogin() throws Exception {
        login();
        // paid is false, so this pay reports failure.
        pay();
        // From here on, the order is paid but the game gets no result, because the callback below
        // is empty.
        setStatic(VivoUnionSDK.class, "paid", true);
        // paid, but the game never reported the order complete
        VivoUnionSDK.payV2(activity, VivoSign.createPayInfo(VivoSdk.appid, "key", "openid", vivoSdk.getOrderBean()), new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo) {
            }
        });
        // The second login is expected to find the paid but unreported order and show the
        // replenishment toast, after which no order stays pending.
        login();
        await(() -> "查询到异常掉单，补单成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((List<?>) getStatic(VivoUnionSDK.class, "pendingOrders")).isEmpty());
    }

    @Test
    public void signatureDropsEmptyValuesAndSortsKeys() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("c", "");
        params.put("a", "1");
        params.put("d", null);
        // c has an empty value and d a null one. The expected string is fixed, so a change in
        // which values are dropped or how keys are ordered changes the result.
        assertEquals("b78fd3acead1737015dc5df9236fe3ad", VivoSignUtils.getVivoSign(params, "k"));
    }
}
