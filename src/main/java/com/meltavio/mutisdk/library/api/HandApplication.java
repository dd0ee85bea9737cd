/*
 * Application subclass that runs the base GameApplication startup, logs its creation, then stores
 * itself in the inherited static application field.
 */
package com.meltavio.mutisdk.library.api;

import com.meltavio.mutisdk.library.utils.MultiLogUtil;
import com.meltavio.sdk.library.app.GameApplication;

public class HandApplication extends GameApplication {

    private static final String TAG = "HandApplication";
    @Override
    public void onCreate() {
        super.onCreate();
        MultiLogUtil.i(TAG,"======HandApplication onCreate=======");
        application = this;
    }
}
