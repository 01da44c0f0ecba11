/*
 * Runs a Weibo login or share on behalf of the React Native layer and reports the outcome through
 * MainApplication's native module before finishing. onCreate installs the SDK, registers the share
 * handler and parses the "data" extra into an AndroidToRnModule. Type "login" always starts
 * authorization; any other type shares right away with a stored valid token or authorizes first.
 * Authorization returns through onActivityResult into SsoHandler and then wbAuthListener, and
 * share results return through onNewIntent into the WbShareCallback methods. Every reporting path
 * sends an AndroidToRnModule string with a result code and calls finish.
 */
package com.android.apinji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiBoTest extends Activity implements WbShareCallback {

    /**
     * 标识发起微博分享的来源的变量
     */
    AndroidToRnModule androidToRnModule;
    /**
     * 分享处理的操作类
     */
    private WbShareHandler shareHandler;
    /**
     * 存储本次授权获得的Token
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * 微博认证授权处理类
     */

    SsoHandler mSsoHandler;
    /**
     * Holds this activity so the anonymous listener can reach it when running UI work and saving
     * the token.
     */
    WeiBoTest context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 参数依次为：上下文、Appkey、回调地址、应用申请的Scope 权限
        context = this;
        // The SDK must be installed before SsoHandler and WbShareHandler are created below, since
        // both are built after this call.
        WbSdk.install(this, new AuthInfo(this,
                "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email," +
                        "direct_messages_read," +
                        "direct_messages_write," +
                        "friendships_groups_read," +
                        "friendships_groups_write," +
                        "statuses_to_me_read," +
                        "follow_app_official_microblog," +
                        "invitation_write"));

        // 创建微博分享接口实例
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        Bundle extras = getIntent().getExtras();
        // Without a "data" extra the activity finishes without sending anything to React Native.
        if (!extras.containsKey("data")) {
            finish();
        } else {
            String string = extras.getString("data");

            // The parsed object's getType picks login or share, and getMsg holds the share JSON
            // used by weiboShare.
            androidToRnModule = Utils.parseStringToObj(string);


            mSsoHandler = new SsoHandler(WeiBoTest.this);
            // Login always runs authorization, even when a stored token is still valid.
            if (androidToRnModule.getType().equals("login")) {
                mSsoHandler.authorize(wbAuthListener);
            } else {
                // This local shadows the field, so the field is set only in onSuccess; here it
                // only decides whether sharing can start without authorizing.
                Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(WeiBoTest.this);
                if (mAccessToken.isSessionValid()) {
                    weiboShare(androidToRnModule.getMsg());
                } else {
                    mSsoHandler.authorize(wbAuthListener);
                }
            }
        }

    }

    /**
     * Shared by both branches in onCreate; after success the stored type decides whether to report
     * the login or continue with the share.
     */
    WbAuthListener wbAuthListener = new WbAuthListener() {
        @Override
        public void onSuccess(final Oauth2AccessToken oauth2AccessToken) {


            Log.e("====", "===新浪微博授权成功");


            // Switches to the UI thread before saving the token and then reporting or sharing.
            WeiBoTest.this.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = oauth2AccessToken;
                    AccessTokenKeeper.writeAccessToken(WeiBoTest.this.context, mAccessToken);

                    if (androidToRnModule.getType().equals("login")) {
                        // Reports success with code "1003" and the JSON from getSina as the
                        // payload.
                        MainApplication.getMyReactPackge().myNativeModule.sendMsgToRn(new AndroidToRnModule("SINA",
                                "login", "success",
                                getSina(mAccessToken), "1003").toString());
                        WeiBoTest.this.finish();  /*关闭activity*/
                    } else {
                        weiboShare(androidToRnModule.getMsg());
                    }

                }
            });

        }

        @Override
        public void cancel() {
            // Reports the same "2001" cancel code that onWbShareCancel uses.
            AndroidToRnModule androidToRnModule = new AndroidToRnModule("SINA", "login", "fail",
                    "用户取消", "2001");
            MainApplication.getMyReactPackge().myNativeModule.sendMsgToRn(androidToRnModule.toString());
            finish();

        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

            MainApplication.getMyReactPackge().myNativeModule.sendMsgToRn(new AndroidToRnModule("SINA", "login", "fail", "授权失败",
                    "2005 ").toString());
            finish();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The share result comes back as a new intent; doResultIntent dispatches it to this
        // activity's onWbShare* callbacks.
        shareHandler.doResultIntent(intent, this);
    }

    /**
     * @see {@link Activity#onActivityResult}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
            // SSO authorization returns as an activity result, so wbAuthListener is reached only
            // through this call.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    public void weiboShare(String msg) {

        //解析json的到ShareModule
        ShareModule shareModule = Utils.parseStringToShareModule(msg);
        //设置同时发送的标签
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // A content text of exactly "分享图片" switches to an image-only share, which parses msg again
        // on its own.
        if (shareModule.getContentText().equals("分享图片")) {
            weiboShareImg(msg);
        } else {
            // The text share always carries the app icon and a web card that links to the same
            // target url as the text.
            weiboMessage.textObject = getTextObj(shareModule);  //设置全部标签
            weiboMessage.imageObject = getImageObj(WeiBoTest.this.context);  //获取一个图片
            weiboMessage.mediaObject = getWebpageObj(WeiBoTest.this.context, shareModule);  //设置网页URL
            shareHandler.shareMessage(weiboMessage, false);

        }

    }

    //发送纯图片的方式
    public void weiboShareImg(final String msg) {
        // The image is saved to a fixed file name, so each share overwrites the previous download.
        final ShareModule shareModule = Utils.parseStringToShareModule(msg);
        Log.e("DEV__", "新浪分享纯图片"+msg);
        //开始下载图片
        Utils.getNetworkImgUrlToSaveLocalFile(shareModule.getImgUrl(),
                Utils.getSDCardPath() + "/ApinFile/DownLoadImg/", "2.jpg", new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The callback ignores the message contents; any message it receives shares
                // whatever file is at the fixed path.
                WeiBoTest.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                        weiboMessage.imageObject = getSinaShareImageObj(WeiBoTest.this.context,
                                Utils.getSDCardPath() + "/ApinFile/DownLoadImg/" + "2.jpg");
                        shareHandler.shareMessage(weiboMessage, false);

                    }
                });

                return false;
            }
        }));

    }

    // 新浪分享图片 的方法
    public static ImageObject getSinaShareImageObj(final Context context, String path) {
        ImageObject imageObject = new ImageObject();

        // The bitmap comes from Utils.decodeImage for the downloaded file.
        Bitmap bitmap = Utils.decodeImage(path);

        imageObject.setImageObject(bitmap);

        return imageObject;
    }

    @Override
    public void onWbShareSuccess() {
        // Share results use code "1000" for success, "2001" for cancel and "2002" for failure, and
        // each one finishes the activity.
        AndroidToRnModule androidToRnModule = new AndroidToRnModule("SINA", "share", "success", "分享成功",
                "1000");
        MainApplication.getMyReactPackge().myNativeModule.sendMsgToRn(androidToRnModule.toString());
        finish();

    }

    @Override
    public void onWbShareCancel() {
        AndroidToRnModule androidToRnModule = new AndroidToRnModule("SINA", "share", "fail", "用户取消",
                "2001");
        MainApplication.getMyReactPackge().myNativeModule.sendMsgToRn(androidToRnModule.toString());
        finish();
    }

    @Override
    public void onWbShareFail() {
        AndroidToRnModule androidToRnModule = new AndroidToRnModule("SINA", "share", "fail", "分享失败",
                "2002");
        MainApplication.getMyReactPackge().myNativeModule.sendMsgToRn(androidToRnModule.toString());
        finish();
    }


    /**
     * Builds {"name":"SINA","AccessToken":token,"OpenId":uid}; if a put throws, the empty string
     * is returned instead.
     */
    public String getSina(Oauth2AccessToken mAccessToken) {
        JSONObject jsonObject = new JSONObject();
        String s = "";

        try {
            jsonObject.put("name", "SINA");
            jsonObject.put("AccessToken", mAccessToken.getToken());
            jsonObject.put("OpenId", mAccessToken.getUid());
            s = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static TextObject getTextObj(ShareModule shareModule) {
        TextObject textObject = new TextObject();
        // Text, title and action url all come from the parsed share module.
        textObject.text = shareModule.getContentText();
        textObject.title = shareModule.getTitle();
        textObject.actionUrl = shareModule.getTarGetUrl();
        return textObject;
    }

    public static ImageObject getImageObj(final Context context) {
        ImageObject imageObject = new ImageObject();

        // Always the app icon resource, not an image from the share module.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.apin_icon);

        imageObject.setImageObject(bitmap);

        return imageObject;
    }

    public static WebpageObject getWebpageObj(final Context context, ShareModule shareModule) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID per call gives each web card its own identity; the title, description and
        // default text are fixed strings.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "示例应用分享";
        mediaObject.description = "分享消息";

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.apin_icon);

        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = shareModule.getTarGetUrl();
        mediaObject.defaultText = "示例应用分享";
        return mediaObject;
    }

}
