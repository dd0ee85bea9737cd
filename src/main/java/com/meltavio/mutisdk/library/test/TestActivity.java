/*
 * Test screen that shows a layout and, from a view click handler, asks the shared PermissionWorker
 * to run.
 */
package com.meltavio.mutisdk.library.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.meltavio.sdk.library.permission.PermissionWorker;
import com.shouxin.mqyy.R;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hand_activity_test_1);
    }

    /**
     * Takes a View parameter so it matches the signature that an XML onClick attribute requires;
     * the view itself is not used.
     */
    public void requestPermission(View view){
        PermissionWorker.getInstance().execute();
    }

}
