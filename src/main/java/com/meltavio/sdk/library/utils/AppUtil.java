/*
 * Reads app settings once from the config asset and caches them for the process, and keeps login
 * and user values in the "hand_sdk" preferences. The two flag getters map the text "1" to 1 and
 * anything else to 0. Device ids come from Android settings or from a generated id.
 */
package com.meltavio.sdk.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.ta.utdid2.b.a.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * App settings come from the SDK's own assets file config/SDK.properties; user values live in SharedPreferences.
 */
public class AppUtil {

    private static final String TAG = "AppUtil";
    private static final String CONFIG_PATH = "config/SDK.properties";
    private static final String SP_NAME = "hand_sdk";
    /**
     * Loaded on first use and kept for the process; later calls never read the asset again.
     */
    private static Properties config;

    public static Properties readPropertites(Context context, String assetPath) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(assetPath)) {
            // Read through a UTF-8 reader, so non-ASCII values load as written rather than as
            // Latin-1.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return properties;
    }

    private static String getConfig(Context context, String key) {
        if (config == null) {
            try {
                config = readPropertites(context, CONFIG_PATH);
            } catch (IOException e) {
                LogUtil.i(TAG, "缺少配置文件 " + CONFIG_PATH);
                config = new Properties();
            }
        }
        // Any key missing from the file reads as an empty string, never null.
        return config.getProperty(key, "");
    }

    public static String getAppid(Context context) {
        return getConfig(context, "appid");
    }

    public static String getAppkey(Context context) {
        return getConfig(context, "appkey");
    }

    public static String getChannelId(Context context) {
        return getConfig(context, "channelid");
    }

    public static String getWxid(Context context) {
        return getConfig(context, "wxappid");
    }

    public static String getDataeyeId(Context context) {
        return getConfig(context, "dataeyeid");
    }

    public static int getIsOnlineGame(Context context) {
        // Example: "1" gives 1, while "true", " 1" or a missing key give 0.
        return "1".equals(getConfig(context, "isonlinegame")) ? 1 : 0;
    }

    public static int getIsDoOpenDataRecord(Context context) {
        return "1".equals(getConfig(context, "isdatarecord")) ? 1 : 0;
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // commit writes synchronously, and its boolean result is not checked.
        sp(context).edit().putString(key, value).commit();
    }

    private static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static void setUserid(Context context, String userid) {
        putString(context, "userid", userid);
    }

    public static void setToken(Context context, String token) {
        putString(context, "token", token);
    }

    public static String getToken(Context context) {
        return sp(context).getString("token", "");
    }

    public static void setWxRefreshToken(Context context, String refreshToken) {
        putString(context, "wxRefreshToken", refreshToken);
    }

    public static void setPassword(Context context, String password) {
        putString(context, "password", password);
    }

    public static void setOtherLogin(Context context, String otherLogin) {
        putString(context, "otherLogin", otherLogin);
    }

    public static void setHisUsernamePsw(Context context, String username, String password) {
        // Each remembered user gets its own key, so user abc is stored under "psw_abc";
        // removeHisUsername deletes that same key.
        putString(context, "psw_" + username, password);
    }

    public static void removeHisUsername(Context context, String username) {
        sp(context).edit().remove("psw_" + username).commit();
    }

    public static void setHisUsernameSet(Context context, Set<String> hisUsernames) {
        // Stores the whole set under one key, replacing any earlier set.
        sp(context).edit().putStringSet("hisUsernames", hisUsernames).commit();
    }

    public static int getLastSelectLoginType(Context context) {
        // Returns 0 when no login type has been stored.
        return sp(context).getInt("lastLoginType", 0);
    }

    public static void setIsHomeFinish(Context context, int isHomeFinish) {
        putInt(context, "isHomeFinish", isHomeFinish);
    }

    public static void setIsWeixinPauseShowView(Context context, int isShow) {
        putInt(context, "isWeixinPauseShowView", isShow);
    }

    public static int getIdByName(String name, String type, String packageName, Context context) {
        // Returns 0 when no resource of that name and type exists in the package.
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * An id made once and kept in two copies (internal and external storage), so it outlives a wiped internal copy.
     */
    public static String getNewDeviceId(Context context) {
        c store = new c(context, SP_NAME, "hand_device", false, false);
        String id = store.getString("new_deviceId");
        // An id read back as null or empty triggers a new random UUID, which is put under the same
        // key and committed before it is returned.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            store.putString("new_deviceId", id);
            store.commit();
        }
        return id;
    }
}
