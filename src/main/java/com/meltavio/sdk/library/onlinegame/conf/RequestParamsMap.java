package com.meltavio.sdk.library.onlinegame.conf;

import android.content.Context;

import com.meltavio.sdk.library.asynchttp.RequestParams;
import com.meltavio.sdk.library.config.DeviceConfig;
import com.meltavio.sdk.library.utils.AppUtil;

/**
 * The form fields of an online-game request, starting with the app's common fields.
 */
public class RequestParamsMap extends RequestParams {

    public RequestParamsMap(Context context) {
        put("appid", AppUtil.getAppid(context));
        put("channelId", AppUtil.getChannelId(context));
        put("deviceId", AppUtil.getDeviceId(context));
        put("sversion", DeviceConfig.getSdkVersion());
    }
}
