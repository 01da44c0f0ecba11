/*
 * Asks a remote endpoint whether a newer build exists and, when the reply marks the update as
 * forced, shows a dialog that cannot be cancelled and that downloads and installs it. download
 * starts the check with a Handler as the callback. CheckUpDataApp builds the query from the
 * installed version name and package, reads the body on a worker thread and posts it to that
 * Handler as message 100. The callback parses the JSON with paseData, checks the url field and
 * calls show. show moves to the activity's UI thread, builds the dialog and hands the download to
 * UpdataUtils, whose progress messages (what 200) update the percent label.
 */
package com.android.apinji;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppTools {


    /**
     * Used only to read the package name and the package manager; the dialog is built from the
     * Activity passed to download.
     */
    Context mContext;

    public UpdateAppTools(Context context) {
        this.mContext = context;
    }


    /**
     * Must be called on a thread with a Looper, because Handler(Callback) binds to the calling
     * thread's looper and the callback runs there.
     */
    public void download(final String urls, final Activity activity) {
        CheckUpDataApp(urls, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 100 is the only code CheckUpDataApp sends, and only after an HTTP 200 response;
                // other messages are ignored.
                if (msg.what == 100) {
                    String dataMsg = msg.obj.toString();
                    Log.e("ApinMsg", dataMsg);
                    // Yields null when the body is not JSON or has no "data" key, so nothing is
                    // shown in those cases.
                    Map<String, String> stringMap = paseData(dataMsg);
                    Log.e("ApinMsg", ""+stringMap);
                    if (stringMap != null) {
                        if (stringMap.containsKey("url")) {
                            // paseData always stores a "url" key, filling in "" when the field is
                            // absent, so this pattern check is what rejects a missing or malformed
                            // url.
                            boolean matches = Patterns.WEB_URL.matcher(stringMap.get("url")).matches();//判断url是否正确
                            if (matches) {
                                Log.e("==", "请求得到的值" + stringMap.toString());
                                // isforce holds String.valueOf(optInt), so "2" means the integer 2
                                // (or the string "2") in the reply; a missing field becomes "0"
                                // and no dialog appears.
                                if (stringMap.get("isforce").equals("2")) {   //强制升级弹框不可取消
                                    show(activity, true, stringMap.get("url"), stringMap.get("descs"));

                                    return false;
                                }
                            }
                        }
                    }

                }

                return false;
            }
        }));
    }
    public void CheckUpDataApp(final String url, final Handler handler) {


        // Read on the calling thread before the worker starts, so the worker only touches the
        // finished string.
        final String vcode = getAppVersionName();


        final String urls = url + "?vcode=" + vcode + "&type=1" + "&package=" + mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    URL m_Url = new URL(urls);  //这里的第一个参数是网页地址
                    HttpURLConnection conn = (HttpURLConnection) m_Url.openConnection();
                    // For error statuses HttpURLConnection throws here, so those responses reach
                    // the catch block and no message is sent.
                    inputStream = conn.getInputStream(); //拿到响应流
                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuffer stringBuffer = new StringBuffer();
                        String str = "";
                        // readLine drops line breaks, so a multi-line body is joined into one
                        // line, which still parses as JSON.
                        while ((str = bufferedReader.readLine()) != null) {
                            stringBuffer.append(str);
                        }
                        String string = stringBuffer.toString();
                        // The message is delivered on the Handler's looper thread, not on this
                        // worker.
                        Message obtain = handler.obtainMessage();
                        obtain.what = 100;
                        obtain.obj = string;
                        handler.sendMessage(obtain);
                    }
                } catch (Exception e) {
                    // Failures are only printed; the caller gets no message at all, not an error
                    // message.
                    e.printStackTrace();
                } finally {
                    // Null when openConnection or getInputStream failed before the stream was
                    // obtained.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 获取版本号
     */
    private String getAppVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flags 0 ask for basic package data only, which includes versionName.
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;

    }
    /**
     * 解析请求下来的JSON
     *
     * @param stringCurrentInfo 需要解析的JSON字符串
     * @return  返回Map
     */

    private static Map<String, String> paseData(String stringCurrentInfo) {

        // When "data" is present the map always holds the same five keys; absent string fields
        // become "" through optString.
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(stringCurrentInfo);
            boolean has = jsonObject.has("data");

            if (!has) {
                // Null rather than an empty map, so download's null check skips the reply.
                return null;
            } else {
                // Throws JSONException when "data" is not an object, which ends in the catch below
                // and returns null.
                JSONObject data = jsonObject.getJSONObject("data");
                String creatr_time = data.optString("creatr_time");
                String descs = data.optString("descs");
                // Example: 2 or "2" gives "2"; a value that is not a number gives "0".
                String isforced = String.valueOf(data.optInt("isforce"));
                String url = data.optString("url");
                String vcode = data.optString("vcode");
                map.put("creatr_time", creatr_time);
                map.put("descs", descs);
                map.put("isforce", isforced);
                map.put("url", url);
                map.put("vcode", vcode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return map;
    }

    /**
     * 显示更新弹框
     *
     * @param activity     依赖的Activity
     * @param isForce      是否是强制升级
     * @param descs        更新的log
     */
    private void show(final Activity activity, final boolean isForce, final String url, final String descs) {
        if (activity == null) {
            return;
        }
        final WeakReference<Activity> outerInstance = new WeakReference<>(activity);
        // The Dialog must be built on the UI thread, because download's callback may run on
        // another looper.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //如果当前页面销毁了则退出弹窗
                if (activity.isFinishing()) {
                    // Adding a window to a finishing activity fails, so the dialog is skipped
                    // instead.
                    return;
                }
                Dialog mSplashDialog = new Dialog(activity, R.style.NobackDialog);
                View view = LinearLayout.inflate(activity, R.layout.activity_updata, null);
                final TextView dec = view.findViewById(R.id.tv_dec);
                dec.setMovementMethod(ScrollingMovementMethod.getInstance());   //设置TextView可以滑动
                dec.setText(descs);
                MyProgressBar progressBar1 = view.findViewById(R.id.progressBar1);
                final TextView onceUpdatAndInstall = view.findViewById(R.id.bt_update);
                final LinearLayout ll_percent = view.findViewById(R.id.ll_percent);  //百分比相关的线性布局
                final TextView tv_percent = view.findViewById(R.id.tv_percent);

                // Receives the progress bar, the button and the percent row so it can update them
                // during the download.
                final UpdataUtils updataUtils =
                        new UpdataUtils(activity, progressBar1, onceUpdatAndInstall, ll_percent);

                onceUpdatAndInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button text chooses the action: "立即升级" starts the download, and any
                        // other text calls update().
                        if (onceUpdatAndInstall.getText().toString().equals("立即升级")) {
                            v.setVisibility(View.GONE);
                            ll_percent.setVisibility(View.VISIBLE);
                            // This Handler is created in the click callback on the UI thread;
                            // messages with what 200 carry the percent value in obj, shown as e.g.
                            // "42%".
                            updataUtils.doNewVersionUpdates(url, new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg.what == 200) {
                                        String dataMsg = msg.obj.toString();
                                        tv_percent.setText(dataMsg + "%");
                                    }
                                    return false;
                                }
                            }));

                        } else {
                            updataUtils.update();
                        }
                    }
                });

                mSplashDialog.setContentView(view);
                //让弹窗不能点击外部消除
                mSplashDialog.setCancelable(false);
                Window dialogWindow = mSplashDialog.getWindow();

                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                WindowManager windowManager = activity.getWindowManager();
                Display d = windowManager.getDefaultDisplay();
                // Example on a 1080x1920 display: width 864, height 1344, and with TOP gravity the
                // dialog sits 96 pixels below the top edge.
                lp.width = (int) (d.getWidth() * 0.8); // 宽度
                lp.height = (int) (d.getHeight() * 0.7); // 高度
                lp.y = (int) (d.getHeight() * 0.05); // 高度
                dialogWindow.setAttributes(lp);
                dialogWindow.setGravity(Gravity.TOP);

                if (!mSplashDialog.isShowing()) {
                    mSplashDialog.show();
                }

            }
        });
    }
}
