/*
 * Native module that JavaScript finds under the name MyNativeModule. rnCallNative starts the
 * WeiBoTest screen and passes the RN string as the "data" extra. sendMsgToRn sends a string back
 * to JavaScript as an AndroidToRnMessage event through the context's device event emitter.
 */
package com.android.apinji;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class MyNativeModule extends ReactContextBaseJavaModule {

    public MyNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this exact string, so renaming it breaks every caller
        // on the RN side.
        return "MyNativeModule";
    }

    // 把消息发给RN，RN监听 AndroidToRnMessage 事件
    public void sendMsgToRn(String msg) {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("AndroidToRnMessage", msg);
    }

    // RN调用：打开新浪微博登录/分享页面
    @ReactMethod
    public void rnCallNative(String msg) {
        // The data extra carries the RN JSON unchanged; the tests pass strings such as
        // {"name":"SINA","type":"login"}.
        Intent intent = new Intent(getReactApplicationContext(), WeiBoTest.class);
        intent.putExtra("data", msg);
        // The application context is not an Activity, and Android rejects startActivity from such
        // a context unless the intent asks for a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }
}
