/*
 * Tracks the most recently resumed activity through lifecycle callbacks, which GameApplication
 * registers, and on execute asks that activity for every manifest permission it does not yet hold.
 * execute needs an activity to have been resumed first, and each call checks the full list again.
 */
package com.meltavio.sdk.library.permission;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.meltavio.sdk.library.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the activity in front for the manifest's permissions that are not granted yet.
 */
public class PermissionWorker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "PermissionWorker";
    private static final PermissionWorker instance = new PermissionWorker();
    /**
     * Replaced on each resume; no other callback touches it.
     */
    private Activity activity;

    public static PermissionWorker getInstance() {
        return instance;
    }

    public void execute() {
        try {
            // GET_PERMISSIONS is what fills requestedPermissions with the manifest's
            // uses-permission entries.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> denied = new ArrayList<>();
            for (String permission : info.requestedPermissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            LogUtil.i(TAG, "申请权限：" + denied);
            if (!denied.isEmpty()) {
                // All missing permissions go in one request with code 1, so the answer reaches
                // this activity's onRequestPermissionsResult with that code.
                activity.requestPermissions(denied.toArray(new String[0]), 1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is only logged, and nothing is requested.
            LogUtil.i(TAG, e.toString());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
