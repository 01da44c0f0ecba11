/*
 * Gives React Native a single MyNativeModule and also keeps it in a public field, so native code
 * can call sendMsgToRn on it. The field is null until createNativeModules runs.
 */
package com.android.apinji;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class MyReactPackge implements ReactPackage {

    public MyNativeModule myNativeModule;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Replaced on every call, so the field always holds the module of the most recent context.
        myNativeModule = new MyNativeModule(reactContext);
        return Collections.<NativeModule>singletonList(myNativeModule);
    }
}
