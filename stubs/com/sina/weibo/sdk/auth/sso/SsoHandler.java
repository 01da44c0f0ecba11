// Stand-in for the Weibo SDK 4.x API (served by no registry here): called members only.
// The Weibo client is whatever answers the authorize intent: extras access_token, uid, expires_in (seconds).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public static final String ACTION_AUTHORIZE = "com.sina.weibo.sdk.action.AUTHORIZE";
    public static final int REQUEST_CODE = 32973;
    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * This stub only sends the authorize intent to whatever app answers it, while the Weibo SDK's
     * authorize falls back to web login when the Weibo client is not installed.
     */
    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        AuthInfo info = WbSdk.getAuthInfo();
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE).putExtra("appKey", info.appKey)
                .putExtra("redirectUrl", info.redirectUrl).putExtra("scope", info.scope), REQUEST_CODE);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.cancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
            listener.onSuccess(new Oauth2AccessToken(data.getStringExtra("access_token"), data.getStringExtra("uid"),
                    System.currentTimeMillis() + data.getLongExtra("expires_in", 0) * 1000));
        } else {
            listener.onFailure(new WbConnectErrorMessage(data == null ? null : data.getStringExtra("error")));
        }
    }
}
