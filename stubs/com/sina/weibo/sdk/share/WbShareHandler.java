// Stand-in for the Weibo SDK 4.x API (served by no registry here): called members only.
// The Weibo client is whatever answers the share intent, by an intent back whose "resultCode" is one below.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
    public static final int SHARE_OK = 0;
    public static final int SHARE_CANCEL = 1;
    public static final int SHARE_FAIL = 2;
    private final Activity activity;
    private String appKey;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
        appKey = WbSdk.getAuthInfo().appKey;
    }

    /**
     * The onlyClient argument is ignored in this stub, which always just starts the share intent,
     * while the Weibo SDK uses it to decide whether to fall back to a web share when no client is
     * installed.
     */
    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        Intent intent = new Intent(ACTION_SHARE).putExtra("appKey", appKey);
        if (message.textObject != null) {
            intent.putExtra("text", message.textObject.text).putExtra("title", message.textObject.title);
        }
        if (message.mediaObject != null) {
            intent.putExtra("url", message.mediaObject.actionUrl);
        }
        if (message.imageObject != null) {
            intent.putExtra("image", message.imageObject.image);
        }
        activity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        int resultCode = intent.getIntExtra("resultCode", SHARE_FAIL);
        if (resultCode == SHARE_OK) {
            callback.onWbShareSuccess();
        } else if (resultCode == SHARE_CANCEL) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
