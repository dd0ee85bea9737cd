/*
 * Receives a request's response body, or the failure and its message.
 */
package com.meltavio.sdk.library.http;

public interface HttpCallbackListener {

    void onFinish(String response);

    void onError(Throwable error, String content);
}
