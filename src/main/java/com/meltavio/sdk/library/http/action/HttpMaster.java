/*
 * A singleton that posts RequestParamsMap forms through AppHttpClient and turns its Handler
 * messages into HttpCallbackListener calls. setActivity must be called before post, because post
 * needs the activity's main looper.
 */
package com.meltavio.sdk.library.http.action;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.meltavio.sdk.library.app.AppHttpClient;
import com.meltavio.sdk.library.http.HttpCallbackListener;
import com.meltavio.sdk.library.onlinegame.conf.RequestParamsMap;

public class HttpMaster {

    private static final HttpMaster instance = new HttpMaster();
    /**
     * One field shared by every caller; each setActivity call replaces it.
     */
    private Activity activity;

    public static HttpMaster getInstance() {
        return instance;
    }

    public HttpMaster setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * POSTs the params; the listener answers on the activity's UI thread.
     */
    public void post(String url, RequestParamsMap params, final HttpCallbackListener listener) {
        AppHttpClient.loginpost(url, params, new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what=1 counts as success; anything else is read as a Throwable, such as an
                // IOException whose message is "HTTP 500".
                if (msg.what == 1) {
                    listener.onFinish((String) msg.obj);
                } else {
                    Throwable error = (Throwable) msg.obj;
                    listener.onError(error, error.getMessage());
                }
            }
        });
    }
}
