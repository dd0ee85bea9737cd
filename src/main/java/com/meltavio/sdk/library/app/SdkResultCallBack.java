/*
 * Receives a result Bundle on success, or an error code and message.
 */
package com.meltavio.sdk.library.app;

import android.os.Bundle;

public interface SdkResultCallBack {

    void onSuccess(Bundle response);

    void onFailture(int responseCode, String errInfo);
}
