/*
 * A singleton whose setUserAction writes each action id and its data to the log.
 */
package com.meltavio.sdk.library.data.event;

import com.meltavio.sdk.library.utils.LogUtil;

import java.util.HashMap;

/**
 * Records user actions (11 new WeChat user, 12 returning WeChat user).
 */
public class AppUserActionMaster {

    private static final AppUserActionMaster instance = new AppUserActionMaster();

    public static AppUserActionMaster getInstance() {
        return instance;
    }

    public void setUserAction(int actionId, HashMap<String, String> data) {
        // The map prints through HashMap.toString, for example "11 {k=v}"; a null map prints as
        // null.
        LogUtil.i("AppUserActionMaster", actionId + " " + data);
    }
}
