// Stand-in for React Native's ReactApplicationContext (its JS runtime can't run on the JVM):
// its one JavaScript module is the event emitter, which keeps the events for the JavaScript side to read.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

public class ReactApplicationContext extends ContextWrapper {
    private final RCTDeviceEventEmitter emitter = new RCTDeviceEventEmitter();

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /**
     * Always the emitter here; React Native returns a proxy per module.
     */
    public <T> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(emitter);
    }
}
