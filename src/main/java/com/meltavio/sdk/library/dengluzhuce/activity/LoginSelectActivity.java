/*
 * An Activity that can confirm a manual login with a modal dialog before passing the login Bundle
 * on.
 */
package com.meltavio.sdk.library.dengluzhuce.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.meltavio.sdk.library.app.SdkResultCallBack;

public class LoginSelectActivity extends Activity {

    public static final int LOGINTYPE_OTHERLOGINSDK_WX = 2;

    /**
     * Names the account that has just logged in; confirming hands the login bundle to the callback.
     */
    public void showChangeAccountPopWhenManualLogin(int loginType, String username, String password, String phone,
                                                    final Bundle bundle, final SdkResultCallBack callBack) {
        // Not cancelable, so back presses and outside taps leave it open; the confirm button both
        // dismisses it and calls onSuccess once. Must run on the UI thread while this activity is
        // alive.
        new AlertDialog.Builder(this).setTitle("温馨提示").setCancelable(false)
                .setMessage("当前登录账号[" + username + "]")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onSuccess(bundle);
                    }
                }).show();
    }
}
