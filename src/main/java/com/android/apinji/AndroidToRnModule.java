/*
 * Wraps a JSON object with the keys name, type, status, msg and code, filled once in the
 * constructor. The getters read keys back with optString, so a missing key gives "" rather than
 * null. toString returns the JSON text, whose keys Utils.parseStringToObj reads back.
 */
package com.android.apinji;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android与RN之间传递的消息
 */
public class AndroidToRnModule {

    private final JSONObject json = new JSONObject();

    public AndroidToRnModule(String name, String type, String status, String msg, String code) {
        try {
            // org.json's put removes a key when its value is null, so a null argument leaves that
            // key out rather than storing null.
            json.put("name", name).put("type", type).put("status", status).put("msg", msg).put("code", code);
        } catch (JSONException e) {
            // Rethrown unchecked, so callers of the constructor need no try block.
            throw new IllegalStateException(e);
        }
    }

    public String getType() {
        return json.optString("type");
    }

    public String getMsg() {
        return json.optString("msg");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
