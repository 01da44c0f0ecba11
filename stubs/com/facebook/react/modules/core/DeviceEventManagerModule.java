// Stand-in for React Native's DeviceEventManagerModule (its JS runtime can't run on the JVM).
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {

    /** Keeps each emitted event as {eventName, data}, in order, for the JavaScript side to read. */
    public static class RCTDeviceEventEmitter {
        public final List<Object[]> events = new ArrayList<>();

        /**
         * Recorded only here; React Native delivers emitted events to JavaScript.
         */
        public void emit(String eventName, Object data) {
            events.add(new Object[] {eventName, data});
        }
    }
}
