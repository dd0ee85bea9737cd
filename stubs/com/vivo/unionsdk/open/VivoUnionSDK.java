/* Stand-in for the vivo union SDK (sign-in and billing service), which is not served: only the members the project calls.
 * It signs in one vivo account and takes no money: payV2 answers unpaid. */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VivoUnionSDK {

    private static final String USERNAME = "vivo_player";
    private static final String OPEN_ID = "vivo-openid-0001";
    private static final String AUTH_TOKEN = "vivo-authtoken-0001";
    private static final String CHANNEL = "vivo";
    private static final int PAY_FAILED = -2;

    // Nothing is paid here; only a test sets this.
    private static boolean paid;

    private static String appId;
    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderEventHandler;
    private static VivoRoleInfo roleInfo;
    private static final List<OrderResultInfo> pendingOrders = new ArrayList<>();
    private static int transNo;

    public static void initSdk(Context context, String appId, boolean debug) {
        VivoUnionSDK.appId = appId;
    }

    public static void getChannelInfo(ChannelInfoCallback callback) {
        callback.onReadResult(CHANNEL);
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        accountCallback.onVivoAccountLogin(USERNAME, OPEN_ID, AUTH_TOKEN);
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderEventHandler = handler;
    }

    /**
     * Hands the paid orders that were never reported complete to the missed-order handler.
     */
    public static void queryMissOrderResult(String openId) {
        if (missOrderEventHandler != null && !pendingOrders.isEmpty()) {
            missOrderEventHandler.process(new ArrayList<>(pendingOrders));
        }
    }

    /**
     * A paid order stays pending until reportOrderComplete.
     */
    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        if (!paid || !payInfo.appId.equals(appId)) {
            callback.onVivoPayResult(PAY_FAILED, new OrderResultInfo(payInfo.cpOrderNo, null));
            return;
        }
        OrderResultInfo order = new OrderResultInfo(payInfo.cpOrderNo, "vivo" + (++transNo));
        pendingOrders.add(order);
        callback.onVivoPayResult(0, order);
    }

    public static void reportOrderComplete(List<String> transNos, boolean isReplenishment) {
        for (int i = pendingOrders.size() - 1; i >= 0; i--) {
            if (transNos.contains(pendingOrders.get(i).getTransNo())) {
                pendingOrders.remove(i);
            }
        }
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        callback.onExitConfirm();
    }

    public static void reportRoleInfo(VivoRoleInfo info) {
        roleInfo = info;
    }
}
