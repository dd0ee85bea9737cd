/*
 * Keeps the online-game account's ids and auth flag in static fields that last only as long as the
 * process, and its token, refresh token, user name and login type in the "hand_game_data"
 * preferences.
 */
package com.meltavio.sdk.library.onlinegame.conf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The online-game account: ids in memory, the rest in SharedPreferences.
 */
public class GameDataUtil {

    private static final String SP_NAME = "hand_game_data";

    public static String COMMON_USER_ACCOUNTID;
    public static String COMMON_USER_PLATFORMID;
    public static boolean COMMON_USER_AUTH;

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // commit writes synchronously on the calling thread, and its success result is dropped.
        sp(context).edit().putString(key, value).commit();
    }

    public static void setCOMMON_USER_TOKEN(Context context, String token) {
        put(context, "token", token);
    }

    public static String getCOMMON_USER_TOKEN(Context context) {
        // Separate from AppUtil's "token", which lives in the "hand_sdk" file; returns "" if
        // nothing was ever saved.
        return sp(context).getString("token", "");
    }

    public static void setCOMMON_USER_REFRESHTOKEN(Context context, String refreshToken) {
        put(context, "refreshToken", refreshToken);
    }

    public static void setUSER_NAME(Context context, String userName) {
        put(context, "userName", userName);
    }

    public static String getUSER_NAME(Context context) {
        return sp(context).getString("userName", "");
    }

    public static void setCOMMON_USER_LOGIN_TYPE(Context context, String loginType) {
        put(context, "loginType", loginType);
    }
}
