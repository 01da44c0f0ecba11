// Stand-in for the Weibo SDK 4.x API (served by no registry here): called members only.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE);
    }

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        prefs(context).edit().putString("token", token.getToken()).putString("uid", token.getUid())
                .putLong("expires", token.getExpiresTime()).apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = prefs(context);
        return new Oauth2AccessToken(prefs.getString("token", ""), prefs.getString("uid", ""),
                prefs.getLong("expires", 0));
    }
}
