/*
 * Checks VivoSdk's share flow out to WeChat and back. setUp makes WeChat look installed by adding
 * a package named com.tencent.mm. Each test calls gameShare, reads the request from the intent
 * sent to WeChat, then answers by creating WXEntryActivity with a response bundle, which is how
 * the outcome reaches Result. With a first argument of 1, gameShare opens a popup to pick a
 * target; with 0, it sends at once to the scene given second.
 */
package com.meltavio.sdk.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.meltavio.TestSupport.Result;
import com.meltavio.mutisdk.library.api.MultiSdkInterface;
import com.meltavio.mutisdk.library.api.sdk.VivoSdk;
import com.meltavio.sdk.wxapi.WXEntryActivity;
import com.shouxin.mqyy.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WeChat is a host: the test installs its package and plays its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePopTest {

    private Activity activity;
    private MultiSdkInterface sdk;
    private Result result;

    @Before
    public void setUp() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Only the package name is set; that is enough for the tests to expect sends to reach
        // WeChat.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One Result per test; both shares in sharesAtOnceAndReportsFailures report to it.
        sdk = new VivoSdk(activity);
        result = new Result();
    }

    private SendMessageToWX.Req sentToWechat() {
        // Takes the next activity the app started, which must be the WeChat send. If gameShare
        // started none, the intent is null and the next line throws.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // Rebuilds the request from the intent's extras so its fields can be compared with the
        // gameShare arguments.
        return new SendMessageToWX.Req(sent.getExtras());
    }

    private void wechatAnswers(SendMessageToWX.Req req, int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The response carries the request's transaction, which decides the wording of the result;
        // for example, "collection" yields 收藏成功.
        resp.transaction = req.transaction;
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Only create is needed, since the answer is handled while the activity is created.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(bundle)).create();
    }

    @Test
    public void popSharesToMoments() {
        sdk.gameShare(1, 0, 0, activity, "标题", "描述", "logo.png", "logo", "https://game.example/share", result);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // Clicking the moments entry should send with the timeline scene.
        pop.getContentView().findViewById(R.id.hand_share_moments).performClick();
        SendMessageToWX.Req req = sentToWechat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("标题", req.message.title);
        assertEquals("描述", req.message.description);
        assertEquals("https://game.example/share", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        wechatAnswers(req, 0);
        // errCode 0 on the moments share reports 分享成功 under the share key.
        assertEquals("分享成功", result.success.getString("share"));
    }

    @Test
    public void sharesAtOnceAndReportsFailures() {
        sdk.gameShare(0, SendMessageToWX.Req.WXSceneFavorite, 0, activity, "标题", "描述", "logo.png", "logo", "https://game.example/share", result);
        SendMessageToWX.Req req = sentToWechat();
        // The favourite scene is sent with transaction "collection".
        assertEquals("collection", req.transaction);
        wechatAnswers(req, 0);
        assertEquals("收藏成功", result.success.getString("share"));

        sdk.gameShare(0, SendMessageToWX.Req.WXSceneSession, 0, activity, "标题", "描述", "logo.png", "logo", "https://game.example/share", result);
        // Answering a session share with -2 sets failure to 分享失败. success from the first share is
        // still set in the same Result.
        wechatAnswers(sentToWechat(), -2);
        assertEquals("分享失败", result.failure);
    }
}
