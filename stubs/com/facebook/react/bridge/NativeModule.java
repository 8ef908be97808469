package com.facebook.react.bridge;

/** Stand-in for React Native's NativeModule (react-android can't run on this JVM). */
public interface NativeModule {
    String getName();
}
