/*
 * Receives an SDK call's outcome: a result Bundle, or an error code and message.
 */
package com.meltavio.mutisdk.library.game;

import android.os.Bundle;

public interface SdkResultCallBack {

    void onSuccess(Bundle response);

    void onFailture(int responseCode, String errInfo);
}
