/*
 * Downloads an APK on a worker thread into one fixed file on external storage. Progress goes both
 * to the given progress bar and to a Handler. When the download ends, the UI thread hides the
 * percent row and shows the button again, labelled to install on success or to upgrade again on
 * failure. update hands that same file to the package installer, so it is meant to follow a
 * finished download.
 */
package com.android.apinji;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载新版本的APK并安装
 */
public class UpdataUtils {

    private final Activity activity;
    private final MyProgressBar progressBar;
    private final TextView button;
    private final LinearLayout percentRow;
    /**
     * One path serves both download and install; each download overwrites the previous apinji.apk.
     */
    private final File apk = new File(Utils.getSDCardPath(), "apinji.apk");

    public UpdataUtils(Activity activity, MyProgressBar progressBar, TextView button, LinearLayout percentRow) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.button = button;
        this.percentRow = percentRow;
    }

    // 后台下载APK，进度以 what=200、obj=百分比 发给handler
    public void doNewVersionUpdates(final String url, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    URLConnection conn = new URL(url).openConnection();
                    // This is -1 when the server sends no Content-Length; the percent calculation
                    // below then reports 0 throughout.
                    long total = conn.getContentLengthLong();
                    // Both streams close even when a read or write throws, and getInputStream is
                    // where the request is actually made.
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        long loaded = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            loaded += n;
                            // Long arithmetic keeps loaded*100 from overflowing int on files
                            // larger than about 21 MB. For example, 50,000 of 100,000 bytes gives
                            // 50, and the last read gives exactly 100.
                            int percent = total > 0 ? (int) (loaded * 100 / total) : 0;
                            progressBar.setProgress(percent);
                            // Sent as what=200 with a boxed Integer in obj, once per read. Reads
                            // are at most 8,192 bytes, so a 100,000-byte file yields at least 13
                            // messages.
                            handler.obtainMessage(200, percent).sendToTarget();
                        }
                    }
                    // Reached only when the whole stream was copied and both streams closed
                    // without error.
                    done = true;
                } catch (Exception e) {
                    // Any failure leaves done false, so the button offers the upgrade again. This
                    // includes a bad URL, an HTTP error such as 404 (thrown by getInputStream), or
                    // a write error.
                    e.printStackTrace();
                }
                // done is reassigned above, so the anonymous Runnable cannot capture it; this
                // effectively final copy can be captured.
                final boolean installable = done;
                // View changes must happen on the UI thread, and this code is still on the
                // download thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        percentRow.setVisibility(View.GONE);
                        button.setText(installable ? "立即安装" : "立即升级");
                        button.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    // 打开安装器安装下载好的APK
    public void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Added in case the given Activity is used from a context where a new task is needed; it
        // matches the flag used in MyNativeModule.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
