// Stand-in for React Native's NativeModule (its JS runtime can't run on the JVM): called members only.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
