/*
 * Declares the calls a game makes on one channel SDK implementation: setup, login, account
 * switching, payment, exit, sharing, forum and ID-card screens, role reporting and tourist
 * binding, plus hooks named after Activity lifecycle callbacks. Every method returns void, so
 * results reach the game through the SdkResultCallBack passed in, either by onSuccess with a
 * Bundle or by onFailture with a code and message. Most calls take an Activity.
 */
package com.meltavio.mutisdk.library.api;

import android.app.Activity;
import android.content.Intent;

import com.meltavio.mutisdk.library.game.SdkResultCallBack;

import java.util.HashMap;

/**
 * What a game calls on a channel SDK, e.g. new VivoSdk(activity).
 */
public interface MultiSdkInterface {

    void gameInit(SdkResultCallBack callBack);

    void setSwitchAccountListener(Activity activity, SdkResultCallBack callBack);

    void gameLogin(Activity activity, int loginType, SdkResultCallBack callBack);

    /**
     * money is a double, unlike the string amounts OrderBean holds; payType and noLogin are bare
     * ints, and no values for them are fixed here.
     */
    void gamePay(Activity activity, String goodsId, String goodName, double money, String object, String sid, String sname, int payType, int noLogin, SdkResultCallBack sdkResultCallBack);

    void changeAccount(Activity activity, SdkResultCallBack sdkResultCallBack);

    void setBackToGameLoginListener(Activity activity, SdkResultCallBack sdkResultCallBack);

    void showExitDialog(Activity activity, SdkResultCallBack sdkResultCallBack);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    /**
     * Takes a raw HashMap, so its keys and values are not type-checked; the overload below passes
     * role data as typed fields.
     */
    void submitRoleInfo(HashMap roleMap);

    void submitRoleInfo(String roleId, String roleName, long roleLevel, long roleCTime, String zoneId, String zoneName);

    void gameShare(int type, int platform, int shareType, Activity activity, String title, String des, String logoUrl, String logoName, String url, SdkResultCallBack callBack);

    void goToForum(Activity activity, HashMap<String, String> hashMap, SdkResultCallBack sdkResultCallBack);

    void goToUserIdCardInputDialog(Activity activity, HashMap<String, String> hashMap, SdkResultCallBack sdkResultCallBack);

    void setUserIdCardListener(Activity activity, SdkResultCallBack sdkResultCallBack);

    void onBindSdkUserId(Activity activity, String touristUserId, SdkResultCallBack sdkResultCallBack);
}
