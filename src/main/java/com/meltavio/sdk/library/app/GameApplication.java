/*
 * Registers the shared PermissionWorker for every activity's lifecycle events when the app process
 * starts, before any activity is created.
 */
package com.meltavio.sdk.library.app;

import android.app.Application;

import com.meltavio.sdk.library.permission.PermissionWorker;

public class GameApplication extends Application {

    public static GameApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        // PermissionWorker asks the activity in front
        registerActivityLifecycleCallbacks(PermissionWorker.getInstance());
    }
}
