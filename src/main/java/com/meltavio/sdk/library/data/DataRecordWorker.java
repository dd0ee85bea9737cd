/*
 * An eagerly created singleton that gathers the device's two ids from AppUtil into a fresh JSON
 * object on each call.
 */
package com.meltavio.sdk.library.data;

import android.content.Context;

import com.meltavio.sdk.library.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRecordWorker {

    private static final DataRecordWorker instance = new DataRecordWorker();

    public static DataRecordWorker getInstance() {
        return instance;
    }

    /**
     * The device's ids, for attribution.
     */
    public JSONObject getTrackingioJSONObject(Context context) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null ANDROID_ID leaves
            // "deviceid" out of the result.
            json.put("deviceid", AppUtil.getDeviceId(context));
            json.put("new_deviceId", AppUtil.getNewDeviceId(context));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
