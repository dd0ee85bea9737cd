/*
 * Exposes AppUtil, DeviceConfig and AppHttpClient to channel SDK code through static
 * pass-throughs, and adds an MD5 helper and one shared LoginTrace. Apart from Md5 and LoginTrace,
 * each method delegates directly.
 */
package com.meltavio.sdk.library.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.meltavio.sdk.library.app.AppHttpClient;
import com.meltavio.sdk.library.asynchttp.RequestParams;
import com.meltavio.sdk.library.config.DeviceConfig;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

/**
 * The outer face of AppUtil for the channel SDKs.
 */
public class AppUtil_OuterAccess {

    /**
     * Created once with the class; getHmLoginTrace always returns this same instance.
     */
    private static final LoginTrace loginTrace = new LoginTrace();

    public static String getHmAppid(Context context) {
        return AppUtil.getAppid(context);
    }

    public static String getHmAppKey(Context context) {
        return AppUtil.getAppkey(context);
    }

    public static String getChannelId(Context context) {
        return AppUtil.getChannelId(context);
    }

    public static String getDataeyeId(Context context) {
        return AppUtil.getDataeyeId(context);
    }

    public static String getSdkVersion(Context context) {
        return DeviceConfig.getSdkVersion();
    }

    public static String getToken(Context context) {
        return AppUtil.getToken(context);
    }

    public static void setToken(Context context, String token) {
        AppUtil.setToken(context, token);
    }

    public static String getDeviceId(Context context) {
        return AppUtil.getDeviceId(context);
    }

    public static String getNewDeviceId(Context context) {
        return AppUtil.getNewDeviceId(context);
    }

    public static Properties readPropertites(Context context, String assetPath) throws IOException {
        return AppUtil.readPropertites(context, assetPath);
    }

    public static void doAppHttpClientPost(String url, RequestParams params, Handler handler) {
        // Returns at once; the Handler gets the answer later from the background thread.
        AppHttpClient.loginpost(url, params, handler);
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    public static String Md5(String text) {
        try {
            // Digests the UTF-8 bytes, so the same text gives the same hash whatever the platform
            // charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, ...) reads the digest as positive, and %032x restores the leading
            // zeros it drops: a digest starting 0x00 0x0f still prints as 32 chars beginning
            // "000f".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required JDK algorithm, so this does not happen in practice.
            throw new IllegalStateException(e);
        }
    }

    public static LoginTrace getHmLoginTrace() {
        return loginTrace;
    }

    /**
     * Records a channel login failure.
     */
    public static class LoginTrace {

        public void onAfter(Activity activity, String error) {
            LogUtil.i("HmLoginTrace", "渠道登录失败：" + error);
        }
    }
}
