/*
 * A PopupWindow whose layout "hand_share_pop" has three buttons, each bound to one WeChat scene;
 * pressing one dismisses the pop and shares the link there. Sharing builds a webpage message from
 * the title, description and URL, parks the callback and activity in WXEntryActivity's static
 * setters, then sends the message through the WeChat API. The ten-argument constructor also binds
 * the buttons but shares at once. setSharePop must be given the pop before a button is pressed.
 */
package com.meltavio.sdk.library.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * Shares a link to WeChat (scene 0 friends, 1 moments, 2 favourites). WeChat's answer comes back through
 * WXEntryActivity, which reports it to the callback.
 */
public class SharePop extends PopupWindow {

    private final Activity activity;
    private final String title;
    private final String des;
    private final String url;
    private final SdkResultCallBack callBack;
    private SharePop sharePop;

    /**
     * A pop with one button per WeChat scene.
     */
    public SharePop(int shareType, Activity activity, String title, String des, String logoUrl, String logoName, String url,
                    HashMap<String, String> extra, SdkResultCallBack callBack) {
        // Focusable is true, so the pop takes touches and the back key while it is shown; views
        // are looked up by name at run time.
        super(LayoutInflater.from(activity).inflate(AppUtil.getIdByName("hand_share_pop", "layout", activity.getPackageName(), activity), null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.title = title;
        this.des = des;
        this.url = url;
        this.callBack = callBack;
        bind("hand_share_friend", SendMessageToWX.Req.WXSceneSession);
        bind("hand_share_moments", SendMessageToWX.Req.WXSceneTimeline);
        bind("hand_share_collect", SendMessageToWX.Req.WXSceneFavorite);
    }

    /**
     * Shares to the given scene at once.
     */
    public SharePop(int platform, int shareType, Activity activity, String title, String des, String logoUrl, String logoName, String url,
                    HashMap<String, String> extra, SdkResultCallBack callBack) {
        this(shareType, activity, title, des, logoUrl, logoName, url, extra, callBack);
        share(platform);
    }

    private void bind(String idName, final int scene) {
        getContentView().findViewById(AppUtil.getIdByName(idName, "id", activity.getPackageName(), activity))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the pop given to setSharePop, which need not be this one,
                        // before sharing.
                        sharePop.dismiss();
                        share(scene);
                    }
                });
    }

    private void share(int scene) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = des;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "collection" for the favourites scene and "share" for friends and
        // moments.
        req.transaction = scene == SendMessageToWX.Req.WXSceneFavorite ? "collection" : "share";
        req.message = message;
        req.scene = scene;
        // Set just before sending so that WXEntryActivity answers this share's callback; a later
        // share replaces both.
        WXEntryActivity.setSdkResultCallBack(callBack);
        WXEntryActivity.setLoginContextActivity(activity);
        // The app id comes from the wxappid setting, and signature checking is off.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, AppUtil.getWxid(activity), false);
        api.registerApp(AppUtil.getWxid(activity));
        // A false return is reported at once as code 0; true only means the request was handed to
        // WeChat.
        if (!api.sendReq(req)) {
            callBack.onFailture(0, "分享失败");
        }
    }

    public void setSharePop(SharePop sharePop) {
        this.sharePop = sharePop;
    }

    /**
     * The view that the pop is shown over.
     */
    public View getMainID() {
        // The window's root decor view, usable as the parent view when showing the pop.
        return activity.getWindow().getDecorView();
    }
}
