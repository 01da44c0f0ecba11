/*
 * Static helpers. Two of them parse RN's JSON strings into AndroidToRnModule or ShareModule and
 * return null on malformed text. Others locate external storage and decode a file into a Bitmap.
 * getNetworkImgUrlToSaveLocalFile copies an image from a URL on a worker thread, then always
 * signals the Handler with message 0.
 */
package com.android.apinji;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    // 解析RN传来的JSON，键与AndroidToRnModule.toString()相同
    public static AndroidToRnModule parseStringToObj(String string) {
        try {
            JSONObject json = new JSONObject(string);
            // Missing keys become "", so {"name":"SINA","type":"login"} gives type "login" and msg
            // "". A msg holding a nested object would come back as that object's JSON text,
            // because optString calls toString.
            return new AndroidToRnModule(json.optString("name"), json.optString("type"),
                    json.optString("status"), json.optString("msg"), json.optString("code"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON gives null rather than an exception, so callers must check for null
            // before use.
            return null;
        }
    }

    // 解析分享的JSON
    public static ShareModule parseStringToShareModule(String string) {
        try {
            // Only the syntax is checked here. Missing share keys show up later as empty strings
            // from the getters.
            return new ShareModule(new JSONObject(string));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getSDCardPath() {
        // Root for both the APK file and downloaded images; the path depends on the device's
        // external storage.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    // 后台把网络图片下载到 dir/fileName，完成后通知handler
    public static void getNetworkImgUrlToSaveLocalFile(final String url, final String dir, final String fileName,
                                                       final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(dir, fileName);
                // Creates dir and any missing parents. mkdirs also returns false when the
                // directory already exists, so its result is ignored, and a real failure appears
                // as the copy's exception.
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(url).openStream()) {
                    // Without REPLACE_EXISTING, a second download of the same name would throw
                    // FileAlreadyExistsException.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent whether the copy succeeded or not, so message 0 only means the attempt
                // ended; the receiver has to check the file itself.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    public static Bitmap decodeImage(String path) {
        // BitmapFactory returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }
}
