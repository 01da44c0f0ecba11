/*
 * Read-only view over the share JSON from RN. Each getter returns optString of its key, so a
 * missing key gives an empty string, never null or an exception. The JSONObject is held by
 * reference, not copied.
 */
package com.android.apinji;

import org.json.JSONObject;

/**
 * RN传来的分享内容
 */
public class ShareModule {

    private final JSONObject json;

    public ShareModule(JSONObject json) {
        this.json = json;
    }

    public String getContentText() {
        return json.optString("contentText");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getTarGetUrl() {
        return json.optString("tarGetUrl");
    }

    public String getImgUrl() {
        return json.optString("imgUrl");
    }
}
